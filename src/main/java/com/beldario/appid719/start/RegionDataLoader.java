package com.beldario.appid719.start;

import android.content.Context;

import com.beldario.appid719.helper.MyPreferencesManager;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Region data of one app id: the server's answer is kept as it came and its plain values are
 * stored in preferences under their own names (map url, size and name, borders, center, dates,
 * hashes). Nested objects, such as the settings ConfigService reads, are left out.
 */
public class RegionDataLoader {

    private final MyPreferencesManager preferences;
    private final String appId;

    public RegionDataLoader(Context context, MyPreferencesManager preferences, String appId) {
        this.preferences = preferences;
        this.appId = appId;
    }

    /**
     * The region data kept for this app id, or null when none was loaded yet.
     */
    public Object loadRegionJson() {
        String json = preferences.loadStringPreferences("region_json_" + appId);
        if (json.isEmpty()) {
            return null;
        }
        try {
            return new JSONParser().parse(json);
        } catch (ParseException e) {
            return null;
        }
    }

    public void applyRegionJson(JSONObject json) {
        for (Object key : json.keySet()) {
            Object value = json.get(key);
            if (value != null && !(value instanceof JSONObject)) {
                preferences.saveStringPreferences(key.toString(), value.toString());
            }
        }
    }

    public void loadFromJson(JSONObject json) {
        preferences.saveStringPreferences("region_json_" + appId, json.toJSONString());
        applyRegionJson(json);
    }
}
