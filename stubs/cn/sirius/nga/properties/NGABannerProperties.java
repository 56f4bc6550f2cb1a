/* Stand-in for the NGA ad SDK (banner and insert ads). */
package cn.sirius.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

public class NGABannerProperties {
    public final Activity activity;
    public final String appId, posId;
    final ViewGroup container;
    public NGABannerListener listener;

    public NGABannerProperties(Activity activity, String appId, String posId, ViewGroup container) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.container = container;
    }

    public void setListener(NGABannerListener listener) {
        this.listener = listener;
    }
}
