/* Stand-in for the NGA ad SDK (banner and insert ads). */
package cn.sirius.nga.properties;

public interface NGAInsertListener extends NGABannerListener {
}
