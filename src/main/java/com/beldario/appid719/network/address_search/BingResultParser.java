/*
 * Turns a JSON geocoding response with a resourceSets → resources layout into AddressItem objects.
 * Only the first resource set is read. Each resource supplies its name as the address and, when
 * present, the first geocode point's coordinate pair as its position. Results whose coordinates
 * fall outside MapHelper.isPointInMap are dropped. Results with no usable coordinates are kept,
 * with an address only.
 */
package com.beldario.appid719.network.address_search;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.beldario.appid719.helper.LogUtils;
import com.beldario.appid719.map_module.MapHelper;
import com.beldario.appid719.map_module.search.AddressItem;

import java.util.ArrayList;

public final class BingResultParser {

    private static final String LOG_TAG = "BingRequestListener";

    /**
     * Returns null for null, empty or syntactically invalid input. It returns an empty list when
     * resourceSets or resources is absent or empty. Otherwise it returns one item per accepted
     * resource, in response order.
     */
    public ArrayList<AddressItem> parseBingAddress(String response) {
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
        // Input that parses but is not a JSON object makes Gson's getAsJsonObject throw
        // IllegalStateException rather than return null.
        JsonObject root = element.getAsJsonObject();
        if (root != null) {
            Log.d(LOG_TAG, "json= " + root);
            JsonArray resourceSets = root.getAsJsonArray("resourceSets");
            if (resourceSets != null && resourceSets.size() > 0) {
                JsonObject resourceSetsItem = resourceSets.get(0).getAsJsonObject();
                if (resourceSetsItem != null) {
                    JsonArray resources =
                            resourceSetsItem.getAsJsonArray("resources");
                    if (resources != null && resources.size() > 0) {
                        data = new ArrayList<>();
                        for (int i = 0; i < resources.size(); i++) {
                            AddressItem addressItem = new AddressItem();
                            JsonObject resourcesItem =
                                    resources.get(i).getAsJsonObject();
                            LogUtils.debug(LOG_TAG, "resourcesItem: " + resourcesItem);
                            // Each resource is expected to carry a string name field.
                            addressItem.setAddress(resourcesItem.get("name").getAsString());

                            JsonArray geocodePoints = resourcesItem.getAsJsonArray("geocodePoints");

                            if (geocodePoints != null && geocodePoints.size() != 0) {
                                JsonObject geocodePointsItem = geocodePoints.get(0).getAsJsonObject();
                                JsonArray coordinates = geocodePointsItem.getAsJsonArray("coordinates");
                                LogUtils.debug(LOG_TAG, "coordinates: " + coordinates);

                                // The array is read as [latitude, longitude], so [55.75, 37.61]
                                // gives lat 55.75 and lng 37.61. With fewer than two entries the
                                // item keeps no position but is still added.
                                if (coordinates != null && coordinates.size() > 1) {
                                    double lat = coordinates.get(0).getAsDouble();
                                    double lng = coordinates.get(1).getAsDouble();
                                    // continue skips data.add, so an out-of-map point removes the
                                    // whole item, not just its coordinates.
                                    if (!MapHelper.isPointInMap(lat, lng)) {
                                        continue;
                                    } else {
                                        LogUtils.debug(LOG_TAG, "Point on map");
                                    }

                                    addressItem.setLatitude(lat);
                                    addressItem.setLongitude(lng);
                                }
                            }

                            data.add(addressItem);
                        }
                    }
                }
            }
        }
        return data;
    }
}
