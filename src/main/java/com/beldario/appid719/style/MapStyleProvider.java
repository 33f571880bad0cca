package com.beldario.appid719.style;

import android.content.Context;
import android.graphics.Color;

import com.beldario.appid719.helper.Prefs;

/**
 * Colours of the style level the server chose ("style_level"): primary, dark and accent.
 */
public class MapStyleProvider {

    private static final String[][] STYLES = {
            {"#006756", "#004d40", "#ff7f50"},
            {"#1565c0", "#0d47a1", "#ffb300"},
            {"#37474f", "#263238", "#e53935"}
    };

    private final String[] style;

    public MapStyleProvider(Context context) {
        int level = Prefs.getMapStyleFromWeb();
        style = STYLES[level >= 0 && level < STYLES.length ? level : 0];
    }

    /**
     * The accent colour of the map screen's controls and panels.
     */
    public int getStyle() {
        return Color.parseColor(style[2]);
    }

    public int getMainColor() {
        return Color.parseColor(style[0]);
    }

    public int getPrimaryColor() {
        return Color.parseColor(style[0]);
    }

    public int getThemeColor() {
        return Color.parseColor(style[1]);
    }
}
