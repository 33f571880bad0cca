/*
 * Binds DbManager to map_list in a file opened through DbContext at version 1.
 */
package com.beldario.appid719.database;

import android.content.Context;

public class MapList extends  DbManager{

    public MapList( Context context, String dbName) {
        super(new DbContext(context), dbName);
    }


    @Override
    public String getTableName() {
        return "map_list";
    }

    @Override
    public String getCreateTable() {

        // onCreate runs this only for user_db.sqlite, so in other files createTable is what makes
        // the table.
        return "CREATE TABLE " + getTableName() + " (" +
                "id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " +
                "map_id INTEGER , " +
                "map_name TEXT, " +
                "map_icon TEXT)"
                ;


    }



}
