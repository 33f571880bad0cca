/*
 * Wraps one GraphHopper Translation, chosen per instance for the language Helper returns, and
 * forwards every Translation method to it. The imported TranslationMap is built on first use and
 * then shared by all instances through a static field.
 */
package com.beldario.appid719.helper;

import android.content.Context;

import com.graphhopper.util.Translation;
import com.graphhopper.util.TranslationMap;

import java.util.Locale;
import java.util.Map;

/**
 * GraphHopper's turn texts in the persisted language.
 */
public class DirectionsLang implements Translation {

    /**
     * Only getTranslations reads or writes this, and it does so under the class lock.
     */
    private static TranslationMap translations;

    private final Translation translation;

    public DirectionsLang(Context context) {
        // getWithFallBack is used so that a locale without its own texts still yields a
        // translation.
        translation = getTranslations().getWithFallBack(new Locale(new Helper(context).getPersistLang()));
    }

    private static synchronized TranslationMap getTranslations() {
        // Because the method is synchronized, two threads arriving at the same time trigger a
        // single import, not two.
        if (translations == null) {
            translations = new TranslationMap().doImport();
        }
        return translations;
    }

    @Override
    public String tr(String key, Object... params) {
        return translation.tr(key, params);
    }

    @Override
    public Map<String, String> asMap() {
        return translation.asMap();
    }

    @Override
    public Locale getLocale() {
        return translation.getLocale();
    }

    @Override
    public String getLanguage() {
        return translation.getLanguage();
    }
}
