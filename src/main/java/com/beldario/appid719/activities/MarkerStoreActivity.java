/*
 * Adds storage of user-created map points: insertPoint builds one UserTable row, fills missing
 * fields with empty strings, inserts it and returns the point's id.
 */
package com.beldario.appid719.activities;

import android.content.ContentValues;

import com.beldario.appid719.database.DbManager;
import com.beldario.appid719.database.UserTable;

import java.util.Random;

public abstract class MarkerStoreActivity extends DownloadActivity {
    /**
     * Сохранить новую метку
     */

    public String insertPoint(String id_point, String name, String address, String latitude, String longitude) {
        DbManager db = new UserTable(this);
        // Ensures the table exists before the insert.
        db.createTableIfNotExists();
        ContentValues pointValues = new ContentValues();
        if (id_point != null && !id_point.equals("")) {
            pointValues.put("server_id", id_point);
        } else {
            // A null or empty id is replaced by a random int, which may be negative, and that
            // value is returned to the caller.
            Random r = new Random();
            id_point = String.valueOf(r.nextInt());
            pointValues.put("server_id", id_point);
        }
        // The name falls back to the address, then to an empty string.
        if (name != null && !name.equals("")) {
            pointValues.put("name", name);
        } else if (address != null) {
            pointValues.put("name", address);
        } else {
            pointValues.put("name", "");
        }
        pointValues.put("country", "");
        pointValues.put("city", "");
        if (address != null) {
            pointValues.put("address", address);
        } else {
            pointValues.put("address", "");
        }

        pointValues.put("icon_url", "");

        if (latitude != null) {
            pointValues.put("latitude", latitude);
        } else {
            pointValues.put("latitude", "");
        }
        if (longitude != null) {
            pointValues.put("longitude", longitude);
        } else {
            pointValues.put("longitude", "");
        }
        pointValues.put("more_info_url", "");
        pointValues.put("favorite", 0);
        // Rows inserted here are stored as not favorite and with user_point set to 1.
        pointValues.put("user_point", 1);
        pointValues.put("description", "");

        db.insert(pointValues);
        // The database is closed right after the single insert.
        db.closeDatabase();
        return id_point;
    }

}
