/*
 * Describes the easy_search table in user_db.sqlite at version 5: the same columns as
 * easy_search_history plus is_history, with ALL_COLUMNS matching the create order.
 */
package com.beldario.appid719.database;

import android.content.Context;

public class EasySearchTable extends DbManager {

    public final String ALL_COLUMNS[] = {"_id", "name", "address", "server_id", "latitude",
            "longitude", "map_id", "is_history"};

    public EasySearchTable(Context context) {
        super(context, "user_db.sqlite", 5);
    }

    @Override
    public String getTableName() {
        return "easy_search";
    }

    @Override
    public String getCreateTable() {
        // Every insert must supply is_history, and ALL_COLUMNS ends with it, matching this
        // position.
        return "CREATE TABLE " + getTableName() + " ("
                + "_id " + "INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , "
                + "name " + "TEXT NOT NULL , "
                + "address " + "TEXT NOT NULL, "
                + "server_id " + "TEXT NOT NULL, "
                + "latitude " + "TEXT NOT NULL, "
                + "longitude " + "TEXT NOT NULL, "
                + "map_id " + "TEXT NOT NULL, "
                + "is_history " + "BOOL NOT NULL)";
    }
}
