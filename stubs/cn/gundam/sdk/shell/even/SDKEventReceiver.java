/* Stand-in for the UC game SDK (sign-in, exit). */
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
