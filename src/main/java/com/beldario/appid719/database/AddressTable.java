/*
 * Binds DbManager to the existing addr_search table of a file opened through DbContext, and
 * supplies no create statement.
 */
package com.beldario.appid719.database;

import android.content.Context;

public class AddressTable  extends  DbManager{

    public AddressTable( Context context, String db_name) {
        super(new DbContext(context), db_name);
    }


    @Override
    public String getTableName() {
        return "addr_search";
    }

    @Override
    public String getCreateTable() {
        return null;
    }
}
