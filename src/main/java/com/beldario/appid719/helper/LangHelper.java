package com.beldario.appid719.helper;

import java.util.Arrays;

/**
 * The map's default languages, a comma separated list the server sends. While none are stored
 * the empty language counts as the default.
 */
public class LangHelper {

    private final MyPreferencesManager preferences;

    public LangHelper(MyPreferencesManager preferences) {
        this.preferences = preferences;
    }

    public boolean isLangDefLang(String lang) {
        return Arrays.asList(preferences.loadStringPreferences("default_languages").split(",")).contains(lang);
    }
}
