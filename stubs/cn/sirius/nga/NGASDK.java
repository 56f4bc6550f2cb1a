/* Stand-in for the NGA ad SDK (banner and insert ads). */
package cn.sirius.nga;

import android.content.Context;
import android.text.TextUtils;

import cn.sirius.nga.properties.NGAInsertController;
import cn.sirius.nga.properties.NGABannerController;
import cn.sirius.nga.properties.NGABannerProperties;
import cn.sirius.nga.properties.NGAInsertProperties;

import java.util.Map;

public class NGASDK {
    public interface InitCallback {
        void success();

        void fail(Throwable throwable);
    }

    public void init(Context context, Map<String, Object> params, InitCallback callback) {
        callback.success();
    }

    /** Reports request, then ready with a controller of the properties' kind, or an error. */
    public void loadAd(NGABannerProperties properties) {
        properties.listener.onRequestAd();
        if (TextUtils.isEmpty(properties.appId) || TextUtils.isEmpty(properties.posId)) {
            properties.listener.onErrorAd(1, "no app id or position id");
        } else if (properties instanceof NGAInsertProperties) {
            properties.listener.onReadyAd(new NGAInsertController(properties));
        } else {
            properties.listener.onReadyAd(new NGABannerController(properties));
        }
    }
}
