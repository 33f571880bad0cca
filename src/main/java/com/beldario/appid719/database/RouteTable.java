/*
 * Describes the route table in user_db.sqlite at version 5 and extends the base upgrade by adding
 * an app_id column to route.
 */
package com.beldario.appid719.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class RouteTable extends DbManager {


    public RouteTable(Context context) {
        super(context, "user_db.sqlite", 5);
    }


    /**
     * Runs the base upgrade when this class opens the file first; any version rise then also adds
     * route.app_id with default 0 where route exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase os_db, int oldVersion, int newVersion) {

        Log.d(LOG_TAG, "onUpgrade() called. Old version = " + oldVersion + ", new version = " + newVersion);
        super.onUpgrade(os_db, oldVersion, newVersion);

        // Uses os_db rather than the db field, which is still null while the constructor's
        // getWritableDatabase runs the upgrade.
        if (newVersion > oldVersion && isTableExistsWithoutCreating(os_db)){

            os_db.execSQL("ALTER TABLE route ADD COLUMN app_id INTEGER DEFAULT 0");

        }
    }

    @Override
    public String getCreateTable() {
        // A newly created table already includes app_id as NOT NULL, so inserts must supply it.
        return "CREATE TABLE " + getTableName() + " ("
                + "id " + "INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , "
                + "name " + "TEXT NOT NULL , "
                + "type " + "TEXT NOT NULL, "
                + "app_id " + "INTEGER NOT NULL)";
    }

    @Override
    public String getTableName() {
        return "route";
    }
}
