/*
 * Stores the app's persisted settings through PrefsIoUtil's string-keyed getters and setters, with
 * one fixed key per setting. Each getter passes the value to assume when nothing has been saved
 * yet, so callers get a default rather than a missing entry. Some settings are only read here: the
 * offline map name, the map borders, the banner id and the web style level. The server map date is
 * kept under a key per app id, so the dates of several apps can be stored side by side.
 */
package com.beldario.appid719.helper;

public class Prefs {

    private static final String ROUTE_TYPE_PREF = "route_type";
    private final static String ADMOB_BANNER_PREF = "admob_number_banner";
    private final static String IS_PREMIUM_PREF = "offline_map_access";
    private final static String IS_TURN_ENABLED = "is_turn_enabled";
    private final static String UUID_PREF = "uuid_pref";
    private final static String LEFT_BORDER = "map_border_left";
    private final static String BOTTOM_BORDER = "map_border_bottom";
    private final static String RIGHT_BORDER = "map_border_right";
    private final static String TOP_BORDER = "map_border_top";
    private final static String PRICE_PREF = "price_pref";
    private final static String OFFLINE_MAP_NAME_PREF = "offline_map_name";
    private final static String IS_MILES = "is_miles";
    private final static String GDPR_ANALYTICS_PREF = "gdpr_analytics_pref";
    private final static String TAILOR_ADS_STATUS_PREF = "tailor_ads_status_pref";
    private final static String TAILOR_ADS_PREF = "tailor_ads_pref";
    private final static String GDPR_SEND_ANALYTICS_PREF = "gdpr_can_send_analytics";
    private final static String IS_APP_PAID = "is_offline_map_paid";
    private final static String STYLE_FROM_WEB_REF = "style_level";
    private final static String STYLE_SAVED_LEVEL_REF = "saved_map_style_level";

    private static String IS_POWER_DEVICE_PREF = "is_power_device";

    private final static String MAP_DATE_SERVER_PREFIX = "map_build_date_v3_server_";

    /**
     * The key is the prefix plus the app id. For appId "719" the date lives under
     * map_build_date_v3_server_719, and the getter below returns "" until a date is saved.
     */
    public static void setMapDateFromServer(String appId, String date) {
        PrefsIoUtil.setString(MAP_DATE_SERVER_PREFIX + appId, date);
    }

    public static String getMapDateFromServer(String appId) {
        return PrefsIoUtil.getString(MAP_DATE_SERVER_PREFIX + appId, "");
    }

    public static String getOfflineMapName() {
        return PrefsIoUtil.getString(OFFLINE_MAP_NAME_PREF, "");
    }

    public static void setDevicePower(boolean isDevicePower) {
        PrefsIoUtil.setBoolean(IS_POWER_DEVICE_PREF, isDevicePower);
    }

    /**
     * Defaults to true, so a device counts as powerful until setDevicePower(false) is stored.
     */
    public static boolean isDevicePower() {
        return PrefsIoUtil.getBoolean(IS_POWER_DEVICE_PREF, true);
    }

    // ++ Style
    public static int getMapStyleFromWeb() {
        // Read under its own key, which is separate from the level that setMapStyle writes and
        // getSavedMapStyle reads. Both levels default to 0.
        return PrefsIoUtil.getInt(STYLE_FROM_WEB_REF, 0);
    }

    public static void setMapStyle(int style_level) {
        PrefsIoUtil.setInt(STYLE_SAVED_LEVEL_REF, style_level);
    }

    public static int getSavedMapStyle() {
        return PrefsIoUtil.getInt(STYLE_SAVED_LEVEL_REF, 0);
    }

    // ++ Paid
    public static String isAppPaidString() {
        // Returns the raw stored flag, or "0" when it is unset.
        return PrefsIoUtil.getString(IS_APP_PAID, "0");
    }

    /**
     * Any stored string other than "0" counts as paid, so "1" and "yes" both return true. An unset
     * key falls back to "0" and reads as not paid.
     */
    public static boolean isAppPaid() {
        return !PrefsIoUtil.getString(IS_APP_PAID, "0").equals("0");
    }

    /**
     * true stores the foot route type. Reading an unset key gives false.
     */
    public static void setRouteType(boolean isFoot) {
        PrefsIoUtil.setBoolean(ROUTE_TYPE_PREF, isFoot);
    }

    public static boolean isRouteTypeFoot() {
        return PrefsIoUtil.getBoolean(ROUTE_TYPE_PREF, false);
    }

    public static boolean isMiles() {
        return PrefsIoUtil.getBoolean(IS_MILES, false);
    }

    public static void setIsMiles(boolean isMiles) {
        PrefsIoUtil.setBoolean(IS_MILES, isMiles);
    }

    public static void savePrice(String price) {
        PrefsIoUtil.setString(PRICE_PREF, price);
    }

    public static String getPrice() {
        return PrefsIoUtil.getString(PRICE_PREF, "");
    }


    public static String getUUID() {
        return PrefsIoUtil.getString(UUID_PREF, "");
    }

    public static void setUUID(String uuid) {
        PrefsIoUtil.setString(UUID_PREF, uuid);
    }


    public static String getAdmobBanner() {
        return PrefsIoUtil.getString(ADMOB_BANNER_PREF, "");
    }

    /**
     * The value comes from a primitive boolean read and is autoboxed, so it is never null.
     */
    public static Boolean isTurnEnabled() {
        return PrefsIoUtil.getBoolean(IS_TURN_ENABLED, false);
    }

    public static void setIsTurnEnabled(boolean isTurnEnabled) {
        PrefsIoUtil.setBoolean(IS_TURN_ENABLED, isTurnEnabled);
    }

    /**
     * Borders are kept as strings. Each getter returns "" when its border is unset, so callers
     * must handle an empty value before parsing it.
     */
    public static String getLeftBorder() {
        return PrefsIoUtil.getString(LEFT_BORDER, "");
    }

    public static String getBottomBorder() {
        return PrefsIoUtil.getString(BOTTOM_BORDER, "");
    }

    public static String getRightBorder() {
        return PrefsIoUtil.getString(RIGHT_BORDER, "");
    }

    public static String getTopBorder() {
        return PrefsIoUtil.getString(TOP_BORDER, "");
    }

    /**
     * Stored as an int, but isPremium treats only the exact value 1 as premium.
     */
    public static void setPremium(int isPremium) {
        PrefsIoUtil.setInt(IS_PREMIUM_PREF, isPremium);
    }

    public static boolean isPremium() {
        // 0, an unset key and 2 all read as not premium.
        int isPremium = PrefsIoUtil.getInt(IS_PREMIUM_PREF, 0);
        return isPremium == 1;
    }

    /**
     * Consent defaults to false here and to status 0 below, so nothing counts as granted until a
     * setter has stored it.
     */
    public static boolean isCanSendAnalytics() {
        return PrefsIoUtil.getBoolean(GDPR_SEND_ANALYTICS_PREF, false);
    }

    public static void setCanUserSendAnalytics(boolean canSend) {
        PrefsIoUtil.setBoolean(GDPR_SEND_ANALYTICS_PREF, canSend);
    }

    public static int getAnalyticsConsentStatus() {
        return PrefsIoUtil.getInt(GDPR_ANALYTICS_PREF, 0);
    }

    public static void setAnalyticsConsentStatus(int actualService) {
        PrefsIoUtil.setInt(GDPR_ANALYTICS_PREF, actualService);
    }

    public static void setTailorAdsStatus(int status) {
        PrefsIoUtil.setInt(TAILOR_ADS_STATUS_PREF, status);
    }

    public static int getTailorAdsStatus() {
        return PrefsIoUtil.getInt(TAILOR_ADS_STATUS_PREF, 0);
    }

    public static boolean isTailorAds() {
        return PrefsIoUtil.getBoolean(TAILOR_ADS_PREF, false);
    }

    public static void setTailorAds(boolean isEnabled) {
        PrefsIoUtil.setBoolean(TAILOR_ADS_PREF, isEnabled);
    }
}
