/*
 * Decides whether an offline map uses the v4 format, either from the app id or from a marker file.
 */
package com.beldario.appid719.helper;

import java.io.File;

public class V4Helper {

    private static final int V4_ID_LIMIT = 250;

    /**
     * For example, "120" gives true, while "719" and non-numeric ids give false.
     */
    public static boolean isMapMustV4(String appId){
        return (appIdStrToInt(appId) != -1) && (appIdStrToInt(appId) <= V4_ID_LIMIT);
    }

    public static boolean isV4Map(String appId, String offlineMapPath) {
        // The path is joined without a separator, so offlineMapPath must end with one.
        File v4FolderMarker = new File(offlineMapPath + "offlineMap" + appId + "-gh/turn_costs");
        return v4FolderMarker.exists();
    }

    private static int appIdStrToInt(String appId){
        try {
            return Integer.parseInt(appId);
        } catch (Exception e) {
            return -1;
        }
    }

}
