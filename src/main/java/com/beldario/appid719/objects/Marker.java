package com.beldario.appid719.objects;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Random;

/**
 * A point on the map: a marker of the offline database or one the user saved.
 */
public class Marker implements Serializable {

    private String name = "";
    private String serverId = "";
    private String mapId = "";
    private double latitude;
    private double longitude;

    public Marker() {
    }

    /**
     * Reads a row of the markers table. A row without coordinates throws NullPointerException.
     */
    public Marker(HashMap<String, String> row) {
        latitude = Double.parseDouble(row.get("latitude"));
        longitude = Double.parseDouble(row.get("longitude"));
        name = row.get("name");
        serverId = row.get("server_id");
        mapId = row.get("map_id");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServerId() {
        return serverId;
    }

    public String getMapId() {
        return mapId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void generateRandomId() {
        serverId = String.valueOf(new Random().nextInt(Integer.MAX_VALUE));
    }
}
