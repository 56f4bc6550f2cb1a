/* Stand-in for the NGA ad SDK (banner and insert ads). */
package cn.sirius.nga.properties;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Shows a plain placeholder: 广告 (a tap reports a click) and × (a tap closes it). */
public class NGAdController {
    final NGABannerProperties properties;
    public TextView view, close;

    NGAdController(NGABannerProperties properties) {
        this.properties = properties;
    }

    /**
     * This stub adds two fixed text views as a placeholder, unlike the real ad SDK, which shows
     * the ad it loaded.
     */
    public void showAd() {
        view = text("广告", Color.rgb(255, 193, 7));
        close = text("×", Color.DKGRAY);
        view.setOnClickListener(v -> properties.listener.onClickAd());
        close.setOnClickListener(v -> closeAd());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-2, -2);
        for (View v : new View[]{view, close}) {
            if (properties.container != null) {
                properties.container.addView(v);
            } else {
                properties.activity.addContentView(v, params);
            }
        }
        close.setX(90);
        properties.listener.onShowAd();
    }

    public void closeAd() {
        if (view == null) {
            return;
        }
        for (View v : new View[]{view, close}) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        view = null;
        properties.listener.onCloseAd();
    }

    private TextView text(String word, int color) {
        TextView v = new TextView(properties.activity);
        v.setText(word);
        v.setTextSize(14);
        v.setTextColor(Color.WHITE);
        v.setBackgroundColor(color);
        v.setPadding(20, 4, 20, 4);
        return v;
    }
}
