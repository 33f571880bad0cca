/*
 * Describes the user's markers table in user_db.sqlite at version 5. allUserColumns lists its
 * first 26 columns in create order and leaves out app_id.
 */
package com.beldario.appid719.database;

import android.content.Context;

public class UserTable extends DbManager {

    /**
     * The array index matches the column position, e.g. server_id is 12 and descriptionAuthor is
     * 25; app_id, the 27th column, can be read only by naming it separately.
     */
    public static final String allUserColumns[] = {"id", "icon_url", "name", "latitude", "longitude", "more_info_url",
            "description", "favorite", "map_name", "map_id", "recommended", "user_point",
            "server_id", "country", "city", "address",
            "gallery", "gallery_author", "author", "updated",
            "tel_ext", "website", "email", "opening_hours",
            "descriptionUrl", "descriptionAuthor"};

    /**
     * Uses the same table name, markers, as MarkersTable, but this class always opens
     * user_db.sqlite.
     */
    public UserTable(Context context) {
        super(context, "user_db.sqlite", 5);
    }

    @Override
    public String getCreateTable() {
        // The trailing numbers are zero-based positions. app_id is last here, and the ALTER TABLE
        // in DbManager.onUpgrade likewise appends it at the end in version-4 files.
        return "CREATE TABLE " + getTableName() + " ("
                /**
                 * из геоданных
                 */
                + "id "
                + "INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , "
                + "icon_url , "
                + "name NOT NULL , "
                + "latitude FLOAT NOT NULL, "
                + "longitude FLOAT NOT NULL, "
                + "more_info_url, "
                + "description,"
                + "favorite BOOL, " // 7

                /**
                 * информации о карте, на которой расположена точка
                 */
                + "map_name TEXT, "
                + "map_id INTEGER, "

                + "recommended BOOL, " // 10
                + "user_point BOOL, " // 11

				+ "server_id INTEGER, "  //12

                + "country , " + "city , " + "address, " + "gallery, " // 16
                + "gallery_author TEXT, " + "author TEXT, "

                + "updated BOOL, "

                + "tel_ext TEXT, "

                + "website, "

                + "email, "

                + "opening_hours, "

                + "descriptionUrl TEXT, "

                + "descriptionAuthor INTEGER, "

                + "app_id TEXT)";

    }

    @Override
    public String getTableName() {
        return "markers";
    }
}
