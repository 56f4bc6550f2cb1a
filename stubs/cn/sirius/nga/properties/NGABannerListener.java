/* Stand-in for the NGA ad SDK (banner and insert ads). */
package cn.sirius.nga.properties;

public interface NGABannerListener {
    void onClickAd();

    void onCloseAd();

    void onErrorAd(int code, String message);

    <T extends NGAdController> void onReadyAd(T controller);

    void onRequestAd();

    void onShowAd();
}
