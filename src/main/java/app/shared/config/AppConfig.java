/*
 * Holds the key that the update check matches in the config.
 */
package app.shared.config;

public class AppConfig {
    public static String appKey;
}
