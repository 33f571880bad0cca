/*
 * Binds DbManager to the existing version table of a file opened through DbContext, and supplies
 * no create statement.
 */
package com.beldario.appid719.database;

import android.content.Context;

public class VersionTable extends  DbManager{

    public VersionTable( Context context, String db_name) {
        super(new DbContext(context), db_name);
    }


    @Override
    public String getTableName() {
        return "version";
    }

    @Override
    public String getCreateTable() {
        return null;
    }
}
