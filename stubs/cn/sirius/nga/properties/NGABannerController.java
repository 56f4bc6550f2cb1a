/* Stand-in for the NGA ad SDK (banner and insert ads). */
package cn.sirius.nga.properties;

public class NGABannerController extends NGAdController {
    public NGABannerController(NGABannerProperties properties) {
        super(properties);
    }
}
