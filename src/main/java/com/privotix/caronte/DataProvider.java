package com.privotix.caronte;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.List;

/**
 * ContentProvider implementation to allow interaction with data using ContentResolver. The current implementation is
 * generic: the first path segment of a URI is the table name and the second one, if present, the entry id(s). You need
 * to build table-specific API's around the ContentResolver.
 */
public class DataProvider extends ContentProvider {
    private static final String TAG = DataProvider.class.getSimpleName();

    private static final String DATABASE_NAME = "caronte.db";
    private static final int DATABASE_VERSION = 1;

    private DatabaseHelper dbHelper;

    /**
     * Creates the helper that opens the local database.
     *
     * @return Always {@code true}.
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        dbHelper = new DatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);

        return true;
    }

    /**
     * Types take the form vnd.android.cursor.dir or .item followed by
     * /vnd.privotix.caronte.<table>.
     */
    @Override
    public String getType(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();

        int numSegments = pathSegments.size();
        // URI shapes: /table is a directory, /table/id is an item, and /table/id1,id2 is a
        // directory.
        if (numSegments == 0) {
            String error = String.format("Unknown URI: %s", uri);
            throw new IllegalArgumentException(error);
        }

        StringBuilder sb = new StringBuilder("/vnd.privotix.caronte." + pathSegments.get(0));

        switch (numSegments) {
            case 1:
                sb.insert(0, ContentResolver.CURSOR_DIR_BASE_TYPE);
                break;
            case 2:
                // split drops trailing empty strings, so "a," yields one id and ",," yields none,
                // which is rejected below.
                String[] entryIds = pathSegments.get(1).split(",");

                if (entryIds.length > 1) {
                    sb.insert(0, ContentResolver.CURSOR_DIR_BASE_TYPE);
                }
                else if (entryIds.length == 1) {
                    sb.insert(0, ContentResolver.CURSOR_ITEM_BASE_TYPE);
                }
                else {
                    String error = String.format("Unknown URI: %s", uri);
                    throw new IllegalArgumentException(error);
                }

                break;
            default:
                String error = String.format("Unknown URI: %s", uri);
                throw new IllegalArgumentException(error);
        }

        return sb.toString();
    }

    /**
     * Queries the local database for information.
     *
     * @param uri A {@link Uri} object that must match the content provider specification with the table name and the
     *            entry id.
     * @param projection The list of columns of the table to include in the query.
     * @param selection The conditions to apply to the query.
     * @param selectionArgs The arguments of the conditions.
     * @param sortOrder The column to use to sort the results of the query.
     *
     * @return A cursor over the matching entries.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        List<String> pathSegments = uri.getPathSegments();

        int numSegments = pathSegments.size();
        if (numSegments == 0) {
            String error = String.format("Unknown URI: %s", uri);
            throw new IllegalArgumentException(error);
        }

        queryBuilder.setTables(pathSegments.get(0));
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor;

        switch (numSegments) {
            case 1:
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 2:
                String entryIdsArg = pathSegments.get(1);
                // Ids may arrive as a bracketed list, e.g. ["a", "b"]. The brackets are stripped
                // here and the quotes around each id by unquote, so both a and b are queried.
                if (entryIdsArg.startsWith("[") &&
                    entryIdsArg.endsWith("]")) {
                    entryIdsArg = entryIdsArg.substring(1, entryIdsArg.length() - 1);
                }

                String[] entryIds = entryIdsArg.split(",");
                if (entryIds.length > 1) {
                    Cursor[] cursors = new Cursor[entryIds.length];

                    // Each id is queried separately and the cursors are merged in URI order.
                    // selection, selectionArgs and sortOrder apply to each sub-query, so sorting
                    // holds only within one id.
                    for (int i = 0; i < cursors.length; i++) {
                        // appendWhere accumulates, so each id needs a fresh builder
                        queryBuilder = new SQLiteQueryBuilder();
                        queryBuilder.setTables(pathSegments.get(0));

                        queryBuilder.appendWhere("id = ");
                        // The id is escaped as an SQL string literal, so it is matched as text.
                        queryBuilder.appendWhereEscapeString(unquote(entryIds[i]));
                        cursors[i] = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    }

                    cursor = new MergeCursor(cursors);
                }
                else if (entryIds.length == 1) {
                    queryBuilder.appendWhere("id = ");
                    queryBuilder.appendWhereEscapeString(unquote(entryIds[0]));
                    cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                }
                else {
                    String error = String.format("Unknown URI: %s", uri);
                    throw new IllegalArgumentException(error);
                }

                break;
            default:
                String error = String.format("Unknown URI: %s", uri);
                throw new IllegalArgumentException(error);
        }
        // Observers of this URI are told of later changes through the notifyChange calls below.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    /**
     * Removes surrounding whitespace and double quotes from an id taken from the URI.
     */
    private static String unquote(String entryId) {
        String trimmed = entryId.trim();
        // The length check keeps a lone " from matching both ends and failing in substring.
        if (trimmed.length() > 1 && trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
            return trimmed.substring(1, trimmed.length() - 1);
        }
        return trimmed;
    }

    /**
     * Inserts a new entry in the database, and informs about the new entry to all content provider observers.
     *
     * @param uri A {@link Uri} object that must match the content provider specification. Only the table name is
     *            needed.
     * @param values A {@link ContentValues} object instance which stores the attribute values of the new entry.
     *
     * @return A Uri reference to the new entry.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only /table is accepted. A URI with no path segments fails at get(0) with
        // IndexOutOfBoundsException.
        List<String> pathSegments = uri.getPathSegments();

        if (pathSegments.size() > 1) {
            String error = String.format("Unknown URI: %s", uri);
            throw new IllegalArgumentException(error);
        }

        String tableName = pathSegments.get(0);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // insert returns -1 on failure, for example a constraint violation.
        long insertId = db.insert(tableName, null, values);
        if (insertId == -1) {
            String error = String.format("Failed to insert row %s", uri);
            throw new SQLException(error);
        }
        // The returned URI ends in the record's id column, not the rowid from insert, matching the
        // id = ? lookups elsewhere.
        Uri insertedUri = Uri.parse(uri.toString() + "/" + values.getAsString(Constants.ID));
        getContext().getContentResolver().notifyChange(insertedUri, null);

        return insertedUri;
    }

    /**
     * Updates an entry in the database, and informs about the updated entry to all content provider observers.
     *
     * @param uri A {@link Uri} object that must match the content provider specification with the table name and the
     *            entry id.
     * @param values A {@link ContentValues} object instance which stores the attribute values of the updated entry.
     * @param selection The conditions to apply to the query. Not used.
     * @param selectionArgs The arguments of the conditions. Not used.
     *
     * @return The number of entries updated in the database.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only /table/id is accepted. The id is used as given, without the bracket or quote
        // handling that query applies. selection and selectionArgs are ignored.
        List<String> pathSegments = uri.getPathSegments();

        if (pathSegments.size() != 2) {
            String error = String.format("Unknown URI: %s", uri);
            throw new IllegalArgumentException(error);
        }

        String tableName = pathSegments.get(0);
        String entryId = pathSegments.get(1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int numRowsUpdated = db.update(tableName, values, "id = ?", new String[] { entryId });
        // Anything but exactly one changed row, including a missing id, throws SQLException, and
        // observers are then not notified.
        if (numRowsUpdated != 1) {
            String error = String.format("Failed to update row %s", uri);
            throw new SQLException(error);
        }
        getContext().getContentResolver().notifyChange(uri, null);

        return numRowsUpdated;
    }

    /**
     * Removes an entry in the database, and informs about the removed entry to all content provider observers.
     *
     * @param uri A {@link Uri} object that must match the content provider specification with the table name and the
     *            entry id.
     * @param selection The conditions to apply to the query. Not used.
     * @param selectionArgs The arguments of the conditions. Not used.
     *
     * @return The number of entries removed from the database.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Same URI rule as update. A missing id throws SQLException rather than returning 0.
        List<String> pathSegments = uri.getPathSegments();

        if (pathSegments.size() != 2) {
            String error = String.format("Unknown URI: %s", uri);
            throw new IllegalArgumentException(error);
        }

        String tableName = pathSegments.get(0);
        String entryId = pathSegments.get(1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int numRowsDeleted = db.delete(tableName, "id = ?", new String[] { entryId });
        if (numRowsDeleted != 1) {
            String error = String.format("Failed to delete row %s", uri);
            throw new SQLException(error);
        }
        getContext().getContentResolver().notifyChange(uri, null);

        return numRowsDeleted;
    }

    /**
     * Helper class to create the tables of the data storage space using the {@link Database} specification.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private String[] createStatements;
        private String[] tableNames;

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);

            // Without a Database spec, the helper creates and drops no tables.
            Database db = Database.getInstance(context);
            if (db != null) {
                createStatements = db.getCreateStatements();
                tableNames = db.getTableNames();
            }
            else {
                createStatements = new String[0];
                tableNames = new String[0];
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Called only when the database file does not exist yet.
            for (String statement : createStatements) {
                db.execSQL(statement);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Bumping DATABASE_VERSION drops every table named in the spec and recreates it empty.
            Log.w(TAG, "Upgrading will destroy all data");

            for (String tableName : tableNames) {
                db.execSQL("drop table if exists " + tableName);
            }

            onCreate(db);
        }
    }
}
