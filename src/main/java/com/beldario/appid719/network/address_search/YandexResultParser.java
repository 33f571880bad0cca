/*
 * Turns a JSON geocoding response shaped as response → GeoObjectCollection → featureMember[] →
 * GeoObject into AddressItem objects. The address comes from
 * metaDataProperty.GeocoderMetaData.text. The position comes from Point.pos, a space-separated
 * "longitude latitude" string that is split by hand. Items whose position falls outside
 * MapHelper.isPointInMap are dropped. Items without a Point are kept with an address only.
 */
package com.beldario.appid719.network.address_search;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.beldario.appid719.map_module.MapHelper;
import com.beldario.appid719.map_module.search.AddressItem;

import java.util.ArrayList;

public class YandexResultParser {

    private static final String LOG_TAG = "YandexResultParser";

    /**
     * Returns null for null, empty or unparseable input. It returns an empty list when any level
     * down to featureMember is missing. Otherwise it returns the accepted items in response order.
     */
    public ArrayList<AddressItem> parseYandexAddress(String response) {

        if (response == null || response.equals("")) {
            return null;
        }
        ArrayList<AddressItem> data = new ArrayList<>();

        JsonParser jsonParser = new JsonParser();
        JsonElement element;
        try {
            element = jsonParser.parse(response);
        } catch (JsonSyntaxException e) {
            return null;
        }

        JsonObject root = element.getAsJsonObject();
        if (root != null) {
            Log.d(LOG_TAG, "json= " + root);

            JsonObject jsonResponse = root.getAsJsonObject("response");
            if (jsonResponse == null) {
                return data;
            }
            JsonObject jsonGeoObjectCollection = jsonResponse.getAsJsonObject("GeoObjectCollection");
            if (jsonGeoObjectCollection == null) {
                return data;
            }

            JsonArray jsonFeatureMembers = jsonGeoObjectCollection.getAsJsonArray("featureMember");
            if (jsonFeatureMembers == null) {
                return data;
            }
            data = new ArrayList<>();
            for (int i = 0; i < jsonFeatureMembers.size(); i++) {
                JsonObject jsonFeatureMember = jsonFeatureMembers.get(i).getAsJsonObject();
                if (jsonFeatureMember == null) {
                    continue;
                }

                JsonObject jsonGeoObject = jsonFeatureMember.get("GeoObject").getAsJsonObject();
                if (jsonGeoObject == null) {
                    continue;
                }

                AddressItem addressItem = new AddressItem();

                JsonObject jsonMetaDataProperty = jsonGeoObject.get("metaDataProperty").getAsJsonObject();
                if (jsonMetaDataProperty != null) {
                    JsonObject jsonGeocoderMetaData = jsonMetaDataProperty.
                            get("GeocoderMetaData").getAsJsonObject();
                    if (jsonGeocoderMetaData != null) {
                        String address = jsonGeocoderMetaData.get("text").getAsString();
                        addressItem.setAddress(address);
                    }
                }

                // getAsJsonObject(name) yields null for an absent key, so a GeoObject without
                // Point just leaves the item unpositioned.
                JsonObject jsonPoint = jsonGeoObject.getAsJsonObject("Point");
                if (jsonPoint != null) {
                    String pos = jsonPoint.get("pos").getAsString();
                    if (pos != null) {
                        String longitudeString = "";
                        String latitudeString = "";
                        boolean isLatitude = false;
                        // Characters before the first space form the longitude and all later
                        // non-space characters form the latitude. For "37.61 55.75", longitude is
                        // 37.61 and latitude is 55.75. Further spaces are dropped, so a third
                        // value would be appended to the latitude text.
                        for (int j = 0; j < pos.length(); j++) {
                            char ch = pos.charAt(j);
                            if (ch == ' ') {
                                isLatitude = true;
                                continue;
                            } else if (!isLatitude) {
                                longitudeString += ch;
                            } else {
                                latitudeString += ch;
                            }
                        }
                        Log.d(LOG_TAG, "longitudeString= " + longitudeString);
                        Log.d(LOG_TAG, "latitudeString= " + latitudeString);

                        // A part that fails to parse stays 0. For example, if pos has no space the
                        // latitude string is empty. The resulting point is then checked against
                        // the map like any other.
                        double latitude = 0;
                        try {
                            latitude = Double.parseDouble(latitudeString);
                        } catch (NumberFormatException e) { }

                        double longitude = 0;
                        try {
                            longitude = Double.parseDouble(longitudeString);
                        } catch (NumberFormatException e) { }

                        // continue skips data.add, so an item with an out-of-map position is
                        // dropped entirely.
                        if (!MapHelper.isPointInMap(latitude, longitude)) {
                            continue;
                        }

                        addressItem.setLatitude(latitude);
                        addressItem.setLongitude(longitude);
                    }
                }

                data.add(addressItem);

            }
        }
        return data;
    }
}
