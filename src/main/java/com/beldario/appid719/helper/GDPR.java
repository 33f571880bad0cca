package com.beldario.appid719.helper;

/**
 * Analytics may be sent only by users who agreed to personalized ads.
 */
public class GDPR {

    public static void saveIsUseAnalyticsStatus() {
        Prefs.setCanUserSendAnalytics(Prefs.isTailorAds());
    }
}
