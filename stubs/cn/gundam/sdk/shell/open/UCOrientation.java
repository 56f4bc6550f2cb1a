/* Stand-in for the UC game SDK (sign-in, exit). */
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    PORTRAIT, LANDSCAPE
}
