/*
 * Downloads full records for one table by id, converts each one to ContentValues using the
 * declared column types, and writes them through the app's content provider. The caller supplies
 * the ids to insert and the ids to update. doInBackground first bulk-inserts the new records, then
 * updates the others one URI at a time, and reports success only when every download succeeded.
 * Column types come from the Database singleton, and each row also keeps the raw record JSON in
 * its json column. onPostExecute hands the table name to the matching callback on the UI thread.
 */
package com.privotix.caronte;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordsDownloadTask extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = RecordsDownloadTask.class.getSimpleName();

    private String serverUrl;
    private String authority;
    private ContentResolver contentResolver;

    /**
     * May stay null when the resource cannot be loaded, because getInstance logs and returns null
     * rather than throwing. In that case getRecord yields null for every record.
     */
    private Database databaseSpecification;

    private RecordsDownloadCallback callback;

    private List<String> recordIdsToInsert;
    private List<String> recordIdsToUpdate;
    /**
     * Set from params[0] in doInBackground and used by every later step and by onPostExecute.
     */
    private String tableName;

    public RecordsDownloadTask(Context context, List<String> recordIdsToInsert, List<String> recordIdsToUpdate, RecordsDownloadCallback callback) {
        this.serverUrl = context.getString(R.string.server_url);
        this.authority = context.getString(R.string.authority);
        this.contentResolver = context.getContentResolver();
        try {
            this.databaseSpecification = Database.getInstance(context);
        } catch (Exception e) {
            Log.e(TAG, "Error reading database specification", e);
        }
        this.recordIdsToInsert = recordIdsToInsert;
        this.recordIdsToUpdate = recordIdsToUpdate;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        tableName = params[0];
        // Both steps always run, even when inserting fails, and inserts come before updates.
        boolean insertSuccess = insertRecords();
        boolean updateSuccess = updateRecords();
        return insertSuccess && updateSuccess;
    }

    /**
     * A failed download leaves that id out and marks the step as failed, but the records that did
     * download are still written.
     */
    private boolean insertRecords() {
        boolean success = true;
        List<ContentValues> records = new ArrayList<ContentValues>();
        for (String recordId : recordIdsToInsert) {
            ContentValues record = downloadRecord(recordId);
            if (record != null) {
                records.add(record);
            } else {
                success = false;
            }
        }
        Uri uri = Uri.parse("content://" + authority + "/" + tableName);
        // Runs with an empty array when no record was downloaded.
        contentResolver.bulkInsert(uri, records.toArray(new ContentValues[records.size()]));
        return success;
    }

    private boolean updateRecords() {
        boolean success = true;
        List<ContentValues> records = new ArrayList<ContentValues>();
        for (String recordId : recordIdsToUpdate) {
            ContentValues record = downloadRecord(recordId);
            if (record != null) {
                records.add(record);
            } else {
                success = false;
            }
        }
        Uri uri = Uri.parse("content://" + authority + "/" + tableName);
        for (ContentValues record : records) {
            Uri recordUri = Uri.withAppendedPath(uri, record.getAsString(Constants.ID));
            contentResolver.update(recordUri, record, null, null);
        }
        return success;
    }

    /**
     * Returns null on a null response, an errorCode reply, an IO, JSON or timestamp error, or a
     * missing database specification. Callers count any null as a failed download.
     */
    private ContentValues downloadRecord(String recordId) {
        ContentValues record = null;
        String response = null;
        try {
            response = Api.getRecord(serverUrl, recordId);
            if (response != null) {
                JSONObject json = new JSONObject(response);
                if (json.has("errorCode")) {
                    Log.e(TAG, String.format("An error occurred while downloading record %s: %s", recordId, response));
                } else {
                    record = getRecord(json);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, String.format("An error occurred while downloading record %s", recordId), e);
        } catch (JSONException e) {
            Log.e(TAG, String.format("JSON error occurred while decoding response %s", response), e);
        } catch (ParseException e) {
            Log.e(TAG, String.format("Timestamp parsing error occurred while decoding response %s", response), e);
        }
        return record;
    }

    /**
     * Converts each JSON key by its declared original type. Integer and time use getInt, float
     * uses getDouble, datetime is parsed to epoch milliseconds, boolean is stored as a Boolean,
     * and array and json are re-serialized to text. String, text, date and binary values are kept
     * as strings. A key with no declared column, including one whose value is null, is logged and
     * left out of the row.
     */
    private ContentValues getRecord(JSONObject json) throws JSONException, ParseException {
        if (databaseSpecification == null) return null;
        ContentValues record = new ContentValues();
        Iterator<?> it = json.keys();
        while (it.hasNext()) {
            String key = it.next().toString();
            String column = databaseSpecification.getColumnOriginalType(tableName, key);
            // A JSON null of a declared property is stored as NULL whatever the declared type.
            if (json.isNull(key) && column != null) {
                record.putNull(key);
                continue;
            }
            if (Database.OriginalType.STRING.equals(column)) {
                record.put(key, json.getString(key));
            } else if (Database.OriginalType.TEXT.equals(column)) {
                record.put(key, json.getString(key));
            } else if (Database.OriginalType.INTEGER.equals(column)) {
                record.put(key, json.getInt(key));
            } else if (Database.OriginalType.FLOAT.equals(column)) {
                record.put(key, json.getDouble(key));
            } else if (Database.OriginalType.DATE.equals(column)) {
                record.put(key, json.getString(key));
            } else if (Database.OriginalType.TIME.equals(column)) {
                record.put(key, json.getInt(key));
            } else if (Database.OriginalType.DATETIME.equals(column)) {
                // A value the formatter cannot parse throws ParseException, and downloadRecord
                // then drops the whole record.
                Date date = Constants.DATE_FORMATTER.parse(json.getString(key));
                record.put(key, date.getTime());
            } else if (Database.OriginalType.BOOLEAN.equals(column)) {
                record.put(key, json.getBoolean(key));
            } else if (Database.OriginalType.BINARY.equals(column)) {
                record.put(key, json.getString(key));
            } else if (Database.OriginalType.ARRAY.equals(column)) {
                JSONArray array = json.getJSONArray(key);
                record.put(key, array.toString());
            } else if (Database.OriginalType.JSON.equals(column)) {
                JSONObject object = json.getJSONObject(key);
                record.put(key, object.toString());
            } else {
                Log.w(TAG, String.format("Unknown type for property %s in table %s", key, tableName));
            }
        }
        // The raw record, without its timestamps, is also stored in the "json" column
        json.remove(Constants.CREATED_AT);
        // This runs after the loop, because removing the keys first would leave the created and
        // updated columns unset.
        json.remove(Constants.UPDATED_AT);
        record.put(Constants.JSON, json.toString());
        return record;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result != null && result) {
            callback.onRecordsDownloadSuccess(tableName);
        } else {
            callback.onRecordsDownloadFailure(tableName);
        }
    }

    public interface RecordsDownloadCallback {
        void onRecordsDownloadSuccess(String tableName);
        void onRecordsDownloadFailure(String tableName);
    }
}
