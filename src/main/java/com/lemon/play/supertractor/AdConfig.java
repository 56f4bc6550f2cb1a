/*
 * Static ids used when the insert ad is loaded.
 */
package com.lemon.play.supertractor;

public class AdConfig {
    public static String insertAppId = "YOUR_NGA_APP_ID";
    public static String insertPosId = "YOUR_INSERT_POS_ID";
}
