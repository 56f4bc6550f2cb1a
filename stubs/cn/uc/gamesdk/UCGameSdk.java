/* Stand-in for the UC game SDK (sign-in, exit). */
package cn.uc.gamesdk;

import android.app.Activity;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;

public class UCGameSdk {
    private static final UCGameSdk sdk = new UCGameSdk();
    private SDKEventReceiver receiver;

    public static UCGameSdk defaultSdk() {
        return sdk;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        this.receiver = receiver;
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        this.receiver = null;
    }

    /**
     * This stub ignores the activity and params and at once calls the receiver's event-1 methods,
     * unlike the UC SDK, which reads game settings from params.
     */
    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        send(1, null);
    }

    public void exit(Activity activity, SDKParams params) {
        send(15, "exit");
    }

    private void send(int event, String msg) {
        for (Method m : receiver.getClass().getDeclaredMethods()) {
            Subscribe s = m.getAnnotation(Subscribe.class);
            if (s != null && s.event() == event) {
                m.setAccessible(true);
                try {
                    m.invoke(receiver, m.getParameterTypes().length == 0 ? new Object[0] : new Object[]{msg});
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
