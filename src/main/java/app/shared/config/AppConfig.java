package app.shared.config;

/**
 * The key of this app in the update config, set by MainUI before the update check.
 */
public class AppConfig {
    public static String appKey;
}
