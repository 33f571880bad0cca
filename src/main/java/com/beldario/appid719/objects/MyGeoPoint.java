package com.beldario.appid719.objects;

import java.io.Serializable;

/**
 * A point, with the zoom and label of the link that named it, that can travel in an Intent.
 */
public class MyGeoPoint implements Serializable {

    private final double latitude;
    private final double longitude;
    private int zoom = 0;
    private String label = "";

    public MyGeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public MyGeoPoint(double latitude, double longitude, int zoom, String label) {
        this(latitude, longitude);
        this.zoom = zoom;
        this.label = label;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getZoom() {
        return zoom;
    }

    public String getLabel() {
        return label;
    }
}
