/*
 * Binds DbManager to the author table of a file opened through DbContext at version 1.
 */
package com.beldario.appid719.database;

import android.content.Context;

public class MarkersLicense extends DbManager {

    public MarkersLicense(Context context, String db_name) {
        super(new DbContext(context), db_name);
    }

    @Override
    public String getCreateTable() {
        // The columns after id carry no declared type.
        return "CREATE TABLE markers (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , authorId, author, authorUrl, license)";
    }

    @Override
    public String getTableName() {
        return "author";
    }
}
