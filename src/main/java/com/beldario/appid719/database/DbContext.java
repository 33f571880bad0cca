/*
 * Wraps a Context so that opening a database uses the given name directly as a file path, with
 * localized collators turned off. Both openOrCreateDatabase overloads end in
 * SQLiteDatabase.openDatabase, and the mode, cursor factory and error handler are ignored.
 */
package com.beldario.appid719.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Контекст, который открывает базу по переданному пути без локализованных сортировок.
 */
public class DbContext extends ContextWrapper{

    private static final String TAG="DbContext";

    public DbContext(Context base) {
        super(base);
        Log.d(TAG, "Constructor called");
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {

        return openOrCreateDatabase(name, mode, factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        SQLiteDatabase result;
        Log.d(TAG, "openOrCreateDatabase");
        // No CREATE_IF_NECESSARY flag is passed, so the file must already exist, and it is opened
        // read-write.
        result = SQLiteDatabase.openDatabase(name, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        return result;
    }
}
