/*
 * Builds a context whose configuration carries the given language, and also sets that language as
 * the process-wide default locale.
 */
package com.beldario.appid719.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a context whose resources use the chosen language.
 */
public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, String lang) {
        Locale locale = new Locale(lang);
        // This affects the whole process, not just the returned context.
        Locale.setDefault(locale);
        // The configuration is copied so the base context's own configuration stays unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return new MyContextWrapper(context.createConfigurationContext(configuration));
    }
}
