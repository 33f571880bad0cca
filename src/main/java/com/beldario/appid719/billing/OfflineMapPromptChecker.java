package com.beldario.appid719.billing;

import android.content.Context;

import com.beldario.appid719.helper.Helper;
import com.beldario.appid719.helper.LangHelper;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.helper.Prefs;
import com.beldario.appid719.helper.Settings;

import java.io.File;
import java.util.Locale;

public class OfflineMapPromptChecker {

    // returns true if the user is not premium, the device language is not a default language,
    // the app is paid and the empty language is not a default language either
    public boolean isLanguageOfferNeeded(LangHelper langHelper) {
        String defLang = Locale.getDefault().getLanguage();
        if (Prefs.isPremium())
            return false;
        if (langHelper.isLangDefLang(defLang))
            return false;
        if (!Prefs.isAppPaid())
            return false;

        return !langHelper.isLangDefLang("");
    }

    /**
     * returns true if we should show a dialog with offer of offline map:
     * the language offer is needed and either the map was calculated 5 or more times
     * or there's an offline map alert file in the mobotex folder
     */
    public boolean shouldShowOfflineMapPrompt(Context context, MyPreferencesManager preferencesManager, LangHelper langHelper) {
        boolean hasAlertFile = hasAlertFile(context);

        if (isLanguageOfferNeeded(langHelper)) {
            boolean moreThanFiveMaps = preferencesManager.loadIntPreferences("offline_map_show_calculate_counter") >= 5;

            return moreThanFiveMaps || hasAlertFile;
        }

        return false;
    }

    public boolean hasAlertFile(Context context) {
        boolean result = false;

        String appId = new Settings().getAppId(context);
        if (!appId.isEmpty()) {
            String mobotexFolder = new Helper(context).getMobotexFolder();
            String pathToAlert = mobotexFolder + "alert_" + appId;

            File alertFile = new File(pathToAlert);
            result = alertFile.exists();
        }

        return result;
    }
}
