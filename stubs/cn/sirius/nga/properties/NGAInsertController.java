/* Stand-in for the NGA ad SDK (banner and insert ads). */
package cn.sirius.nga.properties;

public class NGAInsertController extends NGAdController {
    public NGAInsertController(NGABannerProperties properties) {
        super(properties);
    }
}
