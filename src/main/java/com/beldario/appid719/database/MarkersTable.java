/*
 * Describes a markers table schema and a column projection for a file opened through DbContext at
 * version 1; reads go through DbManager's select and selectCursor.
 */
package com.beldario.appid719.database;

import android.content.Context;

public class MarkersTable extends DbManager {

    /**
     * ratingPlus and lang are not among getCreateTable's columns, so this projection needs a
     * markers table that already has them.
     */
    public static final String MAIN_COLUMNS[] = {"latitude", "longitude", "name", "server_id",
            "map_id", "ratingPlus", "lang", "icon_url"};

    public MarkersTable(Context context, String db_name) {
        super(new DbContext(context), db_name);
    }

    @Override
    public String getCreateTable() {
        // The trailing numbers are zero-based column positions, e.g. favorite is 7 and server_id
        // is 12; inserting a column earlier shifts every later position. Columns without a type
        // get no affinity.
        return "CREATE TABLE " + getTableName() + " (" +
                /**
                 * из геоданных
                 */
                "id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " +
                "icon_url , " +
                "name NOT NULL , " +
                "latitude FLOAT NOT NULL, " +
                "longitude FLOAT NOT NULL, " +
                "more_info_url, " +
                "description," +
                "favorite BOOL, " +// 7

                /**
                 * информации о карте, на которой расположена точка
                 */
                "map_name TEXT, " +
                "map_id INTEGER, " +

                "recommended BOOL, " + // 10
                "user_point BOOL, " + // 11

                "server_id INTEGER, " + //12

                "country , " +
                "city , " +
                "address, " +
                "gallery, " +
                "gallery_author TEXT, " + //17
                "author TEXT, " +

                "updated BOOL)";

    }

    @Override
    public String getTableName() {
        return "markers";
    }


}
