/*
 * Describes the easy_search_history table in user_db.sqlite, opened at version 5 through
 * DbManager. ALL_COLUMNS lists every column in create order, so it suits select calls that want
 * whole rows.
 */
package com.beldario.appid719.database;

import android.content.Context;

public class EasySearchHistoryTable extends DbManager {

    public final String ALL_COLUMNS[] = {"_id", "name", "address", "server_id", "latitude",
            "longitude", "map_id"};

    public EasySearchHistoryTable(Context context) {
        super(context, "user_db.sqlite", 5);
    }

    @Override
    public String getTableName() {
        return "easy_search_history";
    }

    @Override
    public String getCreateTable() {
        // Coordinates and server_id are stored as TEXT NOT NULL, so every insert must supply them.
        return "CREATE TABLE " + getTableName() + " ("
                + "_id " + "INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , "
                + "name " + "TEXT NOT NULL , "
                + "address " + "TEXT NOT NULL, "
                + "server_id " + "TEXT NOT NULL, "
                + "latitude " + "TEXT NOT NULL, "
                + "longitude " + "TEXT NOT NULL, "
                + "map_id " + "TEXT NOT NULL)";
    }
}
