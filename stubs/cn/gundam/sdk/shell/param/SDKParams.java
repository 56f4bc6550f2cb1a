/* Stand-in for the UC game SDK (sign-in, exit). */
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
