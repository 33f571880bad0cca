/*
 * Binds DbManager to the existing map_list_first table of a file opened through DbContext; its
 * create statement is empty.
 */
package com.beldario.appid719.database;

import android.content.Context;

public class MapListFirst extends  DbManager{

    public MapListFirst( Context context, String dbName) {
        super(new DbContext(context), dbName);
    }


    @Override
    public String getTableName() {
        return "map_list_first";
    }

    @Override
    public String getCreateTable() {

        return "";

    }

}
