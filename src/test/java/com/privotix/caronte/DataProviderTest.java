/*
 * Exercises the app's content provider through a ContentResolver. Before each test, three Handbook
 * rows are inserted. The tests then check which URI forms select which rows, that update and
 * delete change exactly one row or throw, which URIs are refused, and which MIME types a single
 * row and a set of rows get.
 */
package com.privotix.caronte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The provider's rules, on the tables that raw/db specifies. */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    private static final String HANDBOOK = "content://com.privotix.asaps.provider/Handbook";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void insertHandbooks() {
        for (String id : new String[] { "H$1", "H$2", "H$3" }) {
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("title", "Title of " + id);
            values.put("version", 1);
            // An insert answers with the table URI extended by the new row's id.
            assertEquals(Uri.parse(HANDBOOK + "/" + id), resolver.insert(Uri.parse(HANDBOOK), values));
        }
    }

    @Test
    public void queriesByTableByIdAndByListsOfIds() {
        // A bare table URI returns every row, here in insertion order.
        assertEquals("[H$1, H$2, H$3]", ids(HANDBOOK).toString());
        assertEquals("[H$2]", ids(HANDBOOK + "/H$2").toString());
        // A comma-separated id list returns the rows in the list's order, not the table's.
        assertEquals("[H$3, H$1]", ids(HANDBOOK + "/H$3,H$1").toString());
        // The form that a Root's children column holds.
        assertEquals("[H$1, H$3]", ids(HANDBOOK + "/[\"H$1\",\"H$3\"]").toString());
        assertEquals("[H$2]", ids(HANDBOOK + "/[\"H$2\"]").toString());
        // An unknown id gives an empty cursor rather than an error.
        assertEquals("[]", ids(HANDBOOK + "/H$9").toString());
    }

    @Test
    public void updatesAndDeletesExactlyOneRow() {
        ContentValues values = new ContentValues();
        values.put("title", "Changed");
        // Update and delete by id report the single row they changed.
        assertEquals(1, resolver.update(Uri.parse(HANDBOOK + "/H$2"), values, null, null));
        try (Cursor cursor = resolver.query(Uri.parse(HANDBOOK + "/H$2"), new String[] { "title" }, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("Changed", cursor.getString(0));
        }
        assertEquals(1, resolver.delete(Uri.parse(HANDBOOK + "/H$2"), null, null));
        assertEquals("[H$1, H$3]", ids(HANDBOOK).toString());

        // Once the row is gone, updating or deleting it throws SQLException instead of returning
        // 0.
        assertThrows(SQLException.class, () -> resolver.update(Uri.parse(HANDBOOK + "/H$2"), values, null, null));
        assertThrows(SQLException.class, () -> resolver.delete(Uri.parse(HANDBOOK + "/H$2"), null, null));
    }

    @Test
    public void unknownUrisAreRefused() {
        ContentValues values = new ContentValues();
        values.put("id", "H$4");
        // Insert accepts only the table URI, update needs an id, and paths deeper than table and
        // id are refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(Uri.parse(HANDBOOK + "/H$4"), values));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(Uri.parse(HANDBOOK), values, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(Uri.parse(HANDBOOK + "/H$1/x"), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(Uri.parse(HANDBOOK + "/H$1/x"), null, null, null, null));
        // A lone comma names no id, so no type can be given for it.
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(Uri.parse(HANDBOOK + "/,")));
        // A missing table fails with SQLException rather than IllegalArgumentException: the URI's
        // shape is accepted and the error comes from the database.
        assertThrows(SQLException.class, () -> resolver.insert(Uri.parse("content://com.privotix.asaps.provider/Nothing"), values));
    }

    @Test
    public void typesTellItemsFromDirectories() {
        assertEquals("vnd.android.cursor.dir/vnd.privotix.caronte.Handbook", resolver.getType(Uri.parse(HANDBOOK)));
        assertEquals("vnd.android.cursor.item/vnd.privotix.caronte.Handbook", resolver.getType(Uri.parse(HANDBOOK + "/H$1")));
        // An id list gets the directory type, like the whole table, because it can name several
        // rows.
        assertEquals("vnd.android.cursor.dir/vnd.privotix.caronte.Handbook", resolver.getType(Uri.parse(HANDBOOK + "/H$1,H$2")));
    }

    private List<String> ids(String uri) {
        List<String> ids = new ArrayList<>();
        // Try-with-resources closes the cursor, and ids are collected from the id column in cursor
        // order.
        try (Cursor cursor = resolver.query(Uri.parse(uri), null, null, null, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(cursor.getColumnIndex("id")));
            }
        }
        return ids;
    }
}
