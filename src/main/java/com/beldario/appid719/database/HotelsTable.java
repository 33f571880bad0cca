/*
 * Binds DbManager to the existing hotels table of a file opened through DbContext, and supplies no
 * create statement.
 */
package com.beldario.appid719.database;

import android.content.Context;

public class HotelsTable extends  DbManager{

    public HotelsTable( Context context, String dbName) {
        super(new DbContext(context), dbName);
    }


    @Override
    public String getTableName() {
        return "hotels";
    }

    @Override
    public String getCreateTable() {
        return null;
    }
}
