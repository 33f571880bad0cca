/*
 * Binds DbManager to the existing addr_search_virtual table of a file opened through DbContext,
 * and supplies no create statement.
 */
package com.beldario.appid719.database;

import android.content.Context;

public class AddressVirtualTable extends  DbManager{

    public AddressVirtualTable( Context context, String db_name) {
        super(new DbContext(context), db_name);
    }


    @Override
    public String getTableName() {
        return "addr_search_virtual";
    }

    @Override
    public String getCreateTable() {
        return null;
    }
}
