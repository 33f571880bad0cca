/*
 * Base for the table classes: each subclass supplies a table name and a create statement, and the
 * insert, select, update and delete methods here run on that table through the shared db handle.
 * The constructors open the file at once, so SQLiteOpenHelper's onCreate or onUpgrade runs before
 * they return. onCreate and onUpgrade act only on user_db.sqlite. After closeDatabase, call
 * initDatabase before using the other methods.
 */
package com.beldario.appid719.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid719.helper.FlurryUtil;
import com.beldario.appid719.helper.Settings;

import org.apache.commons.io.IOUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class DbManager extends SQLiteOpenHelper {

    String LOG_TAG="DbManager";

    /**
     * Version for the two-argument constructor, which the DbContext-based tables use.
     */
    static final int MY_DB_VER = 1;
    /**
     * Set by the constructors and initDatabase and nulled by closeDatabase; most methods use it
     * without a null check.
     */
    SQLiteDatabase db = null;
    String dbName = "";

    private Context context;

    private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    private final Lock r = rwl.readLock();
    private final Lock w = rwl.writeLock();


    public DbManager(Context context, String dbName, int version) {
        super(context, dbName, null, version);
        this.dbName = dbName;
        Log.d(LOG_TAG, "constructor called");
        this.context = context;
        // This runs onCreate or onUpgrade while this.db is still null, so those callbacks must use
        // the handle they receive.
        db = this.getWritableDatabase();
    }

    public DbManager(DbContext context, String dbName, int version) {
        super(context, dbName, null, version);
        this.dbName = dbName;
        Log.d(LOG_TAG, "constructor called");
        this.context = context;
        db = this.getWritableDatabase();
    }

    public DbManager(DbContext context, String dbName) {
        this(context, dbName, MY_DB_VER);
    }

    // Создаем таблицу
    @Override
    public void onCreate(SQLiteDatabase os_db) {
        /*Обрабатываем только событие создания базы пользователя
        * Основная база может только копироваться
        * */

        if(dbName.equals("user_db.sqlite")) {
            // Only the creating subclass's table is made; the other user_db.sqlite tables come
            // later via createTableIfNotExists or isTableExists.
            String create_table = getCreateTable();
            os_db.execSQL(create_table);
        }


    }

    // Обновление
    @Override
    public void onUpgrade(SQLiteDatabase os_db, int oldVersion, int newVersion) {


        Log.d(LOG_TAG, "onUpgrade() called. Old version = "+oldVersion+", new version = "+newVersion);
        switch (dbName)
        {
            case "user_db.sqlite":
                // Runs only when the stored version is exactly 4, e.g. a version-4 file opened by
                // the version-5 classes.
                if(oldVersion == 4)
                {
                    Log.d(LOG_TAG, "Alter table call");
                    os_db.execSQL("ALTER TABLE markers ADD COLUMN app_id TEXT");
                }
                break;
            default:
                break;
        }
    }

    public abstract String getTableName();

    public abstract String getCreateTable();

    public void initDatabase()
    {

        if(db == null)
        {
            db = getWritableDatabase();
        }
    }

    public void closeDatabase()
    {
        if (db != null)
        {
            Log.d(LOG_TAG, "Закрыли DB");
            db.close();
            db = null;
        }
    }



    public String getDropTable()
    {
        return "DROP TABLE IF EXISTS " + getTableName();
    }

    public long insert(ContentValues cv, String nullColumnHack)
    {
        // Read locks are shared, so concurrent inserts do not block each other.
        r.lock();
        // Stays -1 when an exception is caught, which is the same value db.insert returns on
        // failure.
        long insert_id = -1;
        try {
            insert_id = db.insert(getTableName(), nullColumnHack, cv);

        }
        catch (SQLiteException e) {
            Log.d(LOG_TAG, "SQLiteException= "+e);
        }
        catch (Exception e) {
            Log.d(LOG_TAG, "1 Exception= "+e);
        }
        finally {
            r.unlock();
        }

        return insert_id;
    }

    public long insert(ContentValues cv)
    {
        return insert(cv, null);
    }

    public boolean createTable()
    {
        // Returns false when closed; statements without IF NOT EXISTS throw if the table is
        // already there.
        if( db == null)
        {
            Log.d(LOG_TAG, "DB IS NULL!!!!");
            return false;
        }
        // Создание таблицы
        db.execSQL(getCreateTable());


        return true;
    }

    public boolean isTableExists()
    {
        if(db == null)
            return false;

        // проверка существования таблицы
        Cursor cur = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + getTableName() + "'", null);
        // A missing table goes to onCreate, which creates it only in user_db.sqlite, and false is
        // returned even then; a second call then returns true.
        if (cur != null) {
            if (cur.getCount() > 0) {
                cur.close();
                return true;
            } else {
                cur.close();
                onCreate(db);
                return false;
            }
        } else {
            onCreate(db);
            return false;
        }
    }

    /**
     * Takes the handle explicitly so onUpgrade can use it before the db field is set; it never
     * creates anything.
     */
    protected boolean isTableExistsWithoutCreating(SQLiteDatabase sdb)
    {
        if(sdb == null)
            return false;

        // проверка существования таблицы
        Cursor cur = sdb.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + getTableName() + "'", null);
        if (cur != null) {
            if (cur.getCount() > 0) {
                cur.close();
                return true;
            } else {
                cur.close();
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean isTableExistsWithoutCreating()
    {
        return isTableExistsWithoutCreating(db);
    }

    public void createTableIfNotExists()
    {
        // Needs db open; creation goes through onCreate, so outside user_db.sqlite nothing is
        // created.
        Cursor cur = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + getTableName() + "'", null);
        if (cur != null) {
            if (cur.getCount() > 0) {
                cur.close();
            } else {
                cur.close();
                onCreate(db);
            }
        } else {
            onCreate(db);
        }
    }

    public int delete()
    {
        return delete(null, null);
    }

    public int delete(String where, String whereArgs[])
    {
        int count = db.delete(getTableName(), where, whereArgs);
        return count;
    }

    public void update(ContentValues cv, String where, String whereArgs[])
    {
        // The count of updated rows is dropped and failures are only logged.
        try {
            db.update(getTableName(), cv, where, whereArgs);
        }
        catch (Exception e) {
            Log.d(LOG_TAG, "2 Exception= "+e);
        }

    }

    /**
     * Rows go into a SparseArray keyed 0, 1, 2 in cursor order, each a map from requested column
     * name to string value (null for SQL NULL); columns must be non-null. E.g. {"name"} over two
     * rows gives keys 0 and 1.
     */
    public SparseArray<HashMap<String, String>> select(String columns[], String where, String whereArgs[], String groupBy, String having, String orderBy, String limit)
    {
        SparseArray<HashMap<String, String>> res = new SparseArray<HashMap<String, String>>();
        try {
            Cursor cursor = db.query(getTableName(), columns, where, whereArgs, groupBy, having, orderBy, limit);

        if( cursor != null ) {
            int row_num = 0;
            if( cursor.moveToFirst() ) {
                do {
                    HashMap<String, String> item = new HashMap<String, String>();
                    for ( int column_index = 0; column_index < columns.length; column_index++ ) {
                        item.put(columns[column_index], cursor.getString(cursor.getColumnIndex(columns[column_index])));
                    }
                    res.put(row_num, item);
                    row_num++;
                } while ( cursor.moveToNext() );
            }
                cursor.close();
            }
        } catch (SQLiteException e) {
            // Rows gathered before the failure are returned, none if the query itself failed, and
            // the error goes to FlurryUtil.onError.
            Log.e(LOG_TAG, e.getMessage());

            FlurryUtil.onError(LOG_TAG, "select (" + dbName + ", " + getTableName() + ", " + where, e);

        }
        catch (IllegalArgumentException e)
        {
            Log.e(LOG_TAG, "IllegalArgumentException select");
            FlurryUtil.onError(LOG_TAG, "select (" + dbName + ", " + getTableName() + ", " + where, e);
        }


        return res;
    }

    public Cursor selectCursor(String columns[])
    {
        return selectCursor(columns, null);
    }

    /**
     * Returns a live cursor that the caller must close; unlike select, exceptions propagate.
     */
    public Cursor selectCursor(String columns[], String orderBy)
    {
        return db.query(getTableName(), columns, null, null, null, null, orderBy, null);
    }

    public SparseArray<HashMap<String, String>> select(String columns[], String where, String whereArgs[])
    {
        return select(columns, where, whereArgs, null, null, null, null);
    }

    public SparseArray<HashMap<String, String>> select(String columns[], String where, String whereArgs[], String orderBy)
    {
        return select(columns, where, whereArgs, null, null, orderBy, null);
    }

    public SparseArray<HashMap<String, String>> select(String columns[])
    {
        return select(columns, null, null, null, null, null, null);
    }

    public SparseArray<HashMap<String, String>> select(String columns[], String orderBy)
    {
        return select(columns, null, null, null, null, orderBy, null);
    }
    public int getVersion()
    {
        return db.getVersion();
    }
    public void setVersion(int version) {
        // Sets SQLite's user_version, which the helper compares with the constructor version;
        // setting 4 makes a later version-5 open call onUpgrade(4, 5).
        db.setVersion(version);
    }

    /*
     Метод копирует базу данных main.sqlite из папки assets в папку баз приложения
     под именем, которое возвращает Settings.getDbFileNameIfDbNotExisting().
     Returns false when the copy failed.
      */
    public boolean copyDatabaseFromAsset() {
        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            // Only the directory of user_db.sqlite is used; the file name comes from Settings.
            String path = context.getDatabasePath("user_db.sqlite").getParent();

            Settings settings = new Settings();

            String dbFileName = settings.getDbFileNameIfDbNotExisting(context);

            myInput = context.getAssets().open("main.sqlite");
            String outputFileName = path + "/" + dbFileName;

            Log.d(LOG_TAG, "outputFileName= "+outputFileName);

            myOutput = new FileOutputStream(outputFileName);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (IOException e) {
            Log.d(LOG_TAG, "IOException");
            return false;
        } finally {
            // closeQuietly skips nulls and swallows errors, so an early failure still releases
            // whatever was opened.
            IOUtils.closeQuietly(myOutput);
            IOUtils.closeQuietly(myInput);
        }
        return true;
    }

    public boolean inTransaction() {
        if (db == null) {
            return false;
        }

        return db.inTransaction();
    }

    /**
     * Commits only if setTransactionSuccessful was called after beginTransaction, and otherwise
     * rolls back; each wrapper does nothing when closed.
     */
    public void endTransaction() {
        if (db != null) {
            db.endTransaction();
        }
    }

    public void beginTransaction() {
        if (db != null) {
            db.beginTransaction();
        }
    }

    public void setTransactionSuccessful() {
        if (db != null) {
            db.setTransactionSuccessful();
        }
    }
}
