/*
 * Robolectric tests of the tables stored in user_db.sqlite. point builds a complete marker row.
 * The tests cover UserTable's insert, select with selection arguments and order, update and
 * delete. They also cover how EasySearchHistoryTable and RouteTable share the same file, and the
 * upgrade from a version 4 file written directly with SQLiteDatabase. Each test closes the tables
 * it opens.
 */
package com.beldario.appid719.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * The tables of user_db.sqlite are created, upgraded, queried and written as their
 * statements say.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * All rows share the same coordinates and favourite flag; only server id, name and app id
     * differ.
     */
    private static ContentValues point(String serverId, String name, String appId) {
        ContentValues values = new ContentValues();
        values.put("server_id", serverId);
        values.put("name", name);
        values.put("latitude", "48.85");
        values.put("longitude", "2.35");
        values.put("favorite", 1);
        values.put("app_id", appId);
        return values;
    }

    @Test
    public void userPointsAreInsertedSelectedUpdatedAndDeleted() {
        UserTable table = new UserTable(context);
        // insert returns the new row id, which is positive on success.
        assertTrue(table.insert(point("1", "Louvre", "719")) > 0);
        assertTrue(table.insert(point("2", "Orsay", "719")) > 0);
        assertTrue(table.insert(point("3", "Prado", "720")) > 0);

        // Filtering to favourites of app 719 and sorting by name descending gives Orsay first,
        // then Louvre, indexed by position from 0.
        SparseArray<HashMap<String, String>> rows = table.select(new String[]{"name", "server_id"},
                "favorite=? AND app_id=?", new String[]{"1", "719"}, "name DESC");
        assertEquals(2, rows.size());
        assertEquals("Orsay", rows.get(0).get("name"));
        assertEquals("1", rows.get(1).get("server_id"));

        ContentValues rename = new ContentValues();
        rename.put("name", "Musée du Louvre");
        table.update(rename, "server_id=?", new String[]{"1"});
        // Values come back as strings, even for server_id.
        assertEquals("Musée du Louvre", table.select(new String[]{"name"}, "server_id=?", new String[]{"1"}).get(0).get("name"));

        // The filtered delete removes only Prado; delete() with no arguments then removes the
        // remaining two rows.
        assertEquals(1, table.delete("app_id=?", new String[]{"720"}));
        assertEquals(2, table.delete());
        table.closeDatabase();
    }

    @Test
    public void tablesSharingTheFileAreCreatedOnDemand() {
        // Opening UserTable creates the file, but the history table exists only after
        // createTableIfNotExists.
        new UserTable(context).closeDatabase();
        EasySearchHistoryTable history = new EasySearchHistoryTable(context);
        assertFalse(history.isTableExistsWithoutCreating());
        history.createTableIfNotExists();
        assertTrue(history.isTableExistsWithoutCreating());

        ContentValues missingAddress = new ContentValues();
        missingAddress.put("name", "Louvre");
        // A history row without an address is refused, and insert reports -1.
        assertEquals(-1, history.insert(missingAddress));
        history.closeDatabase();
    }

    /**
     * Writes user_db.sqlite as version 4, with a markers table lacking app_id and one row "Old"
     * with server id 7.
     */
    private void versionFourFile() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("user_db.sqlite"), null);
        old.execSQL("CREATE TABLE markers (id INTEGER PRIMARY KEY AUTOINCREMENT, name NOT NULL, "
                + "latitude FLOAT NOT NULL, longitude FLOAT NOT NULL, favorite BOOL, server_id INTEGER)");
        old.execSQL("INSERT INTO markers (name, latitude, longitude, favorite, server_id) VALUES ('Old', 1, 2, 1, 7)");
        old.setVersion(4);
        old.close();
    }

    @Test
    public void upgradeFromVersionFourAddsTheAppIdOfMarkers() {
        versionFourFile();
        UserTable table = new UserTable(context);
        // Opening UserTable upgrades the file to version 5.
        assertEquals(5, table.getVersion());
        // This update only works if the upgrade added the app_id column.
        table.update(point("7", "Old", "719"), "server_id=?", new String[]{"7"});
        assertEquals("719", table.select(new String[]{"app_id"}, "name=?", new String[]{"Old"}).get(0).get("app_id"));
        table.closeDatabase();
    }

    @Test
    public void theRouteTableOpeningAnOldFileWithoutRoutesUpgradesItsMarkers() {
        versionFourFile();
        // Opening the old file through RouteTable also upgrades the markers table, so UserTable
        // can then write app_id.
        new RouteTable(context).closeDatabase();
        UserTable table = new UserTable(context);
        table.update(point("7", "Old", "719"), "server_id=?", new String[]{"7"});
        assertEquals("719", table.select(new String[]{"app_id"}, "name=?", new String[]{"Old"}).get(0).get("app_id"));
        table.closeDatabase();
    }

    @Test
    public void selectOfAMissingColumnGivesNoRows() {
        UserTable table = new UserTable(context);
        table.insert(point("1", "Louvre", "719"));
        // Asking for an unknown column returns no rows instead of throwing.
        assertEquals(0, table.select(new String[]{"no_such_column"}).size());
        table.closeDatabase();
    }
}
