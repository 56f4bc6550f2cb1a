/* Stand-in for the UC game SDK (sign-in, exit). */
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
}
