/*
 * Builds an fts4 full-text copy of the name, coordinates and server_id of markers for searching:
 * create the table first, then fill it with insertDataToVirtualTable.
 */
package com.beldario.appid719.database;

import android.content.Context;

public class MarkersVirtualTable extends DbManager {

    public MarkersVirtualTable(Context context, String db_name) {
        super(new DbContext(context), db_name);
    }

    @Override
    public String getCreateTable() {

        // IF NOT EXISTS lets createTable run again without an error.
        return "CREATE VIRTUAL TABLE IF NOT EXISTS " + getTableName() + " USING fts4 (" +
                "name NOT NULL, " +
                "latitude FLOAT NOT NULL, " +
                "longitude FLOAT NOT NULL, " +
                "server_id INTEGER, " +
                "tokenize=unicode61)";

    }

    @Override
    public String getTableName() {
        return "markers_virtual";
    }

    public void insertDataToVirtualTable() {

        // Each call appends every markers row again, so repeated calls duplicate entries.
        db.execSQL("INSERT INTO markers_virtual (name, latitude, longitude, server_id) SELECT name, latitude, longitude, " +
                    "server_id FROM markers");
    }
}
