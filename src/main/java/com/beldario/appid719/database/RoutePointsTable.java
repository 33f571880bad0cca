/*
 * Describes route_points in user_db.sqlite at version 5: the UserTable marker columns without
 * app_id, followed by ratingPlus, ratingMinus, route_id, my_order and distance.
 */
package com.beldario.appid719.database;

import android.content.Context;

public class RoutePointsTable extends DbManager {

    /**
     * Holds all 31 columns in exactly the create order, so an entry's array index equals its
     * column position; e.g. route_id is 28. Keep both lists in step when editing either one.
     */
    public static final  String allUserColumns[] = {"id", "icon_url", "name", "latitude",
            "longitude", "more_info_url", "description", "favorite", "map_name",
            "map_id", "recommended", "user_point", "server_id", "country",
            "city", "address", "gallery", "gallery_author", "author", "updated",
            "tel_ext", "website", "email", "opening_hours", "descriptionUrl", "descriptionAuthor",
            "ratingPlus", "ratingMinus", "route_id", "my_order", "distance"
    };

    /**
     * Shares user_db.sqlite with the other version-5 tables, so whichever class opens the file
     * first decides which table onCreate builds.
     */
    public RoutePointsTable(Context context) {
        super(context, "user_db.sqlite", 5);
    }

    @Override
    public String getCreateTable() {

        // The trailing numbers are zero-based positions, e.g. address is 15 and tel_ext is 20;
        // distance is TEXT and the ratings are INTEGER, but select returns all of them as strings.
        return "CREATE TABLE " + getTableName() + " (" +
                "id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " +
                "icon_url , " +
                "name NOT NULL , " +
                "latitude FLOAT NOT NULL, " +
                "longitude FLOAT NOT NULL, " +
                "more_info_url, " +
                "description," +
                "favorite BOOL, " +// 7

                "map_name TEXT, " +
                "map_id INTEGER, " +

                "recommended BOOL, " + // 10
                "user_point BOOL, " + // 11

                //маркер от сервера
                "server_id INTEGER, " + //12

                "country , " +
                "city , " +
                "address, " + //15

                "gallery, " + // 16
                "gallery_author TEXT, " +
                "author TEXT, " +// 18
                "updated BOOL, " +

                "tel_ext TEXT, " + //20
                "website, " +
                "email, " +
                "opening_hours, " +

                "descriptionUrl TEXT, " +
                "descriptionAuthor INTEGER, " +

                //рейтинги от пользователей
                "ratingPlus INTEGER," +
                "ratingMinus INTEGER, " +

                "route_id INTEGER, " +

                "my_order INTEGER, " +

                "distance TEXT)";

    }

    @Override
    public String getTableName() {
        return "route_points";
    }
}
