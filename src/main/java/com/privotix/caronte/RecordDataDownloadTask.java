/*
 * Fetches the id and update time of every record in one table on a background thread and reports
 * them to a callback on the UI thread. doInBackground calls Api.getRecords and treats a response
 * containing errorCode as a failure. Otherwise it turns the "records" array into RecordData
 * objects. onPostExecute picks the success or failure callback by whether that array is null.
 */
package com.privotix.caronte;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordDataDownloadTask extends AsyncTask<String, Void, RecordData[]> {

    private static final String TAG = RecordDataDownloadTask.class.getSimpleName();

    private RecordDataDownloadCallback callback;
    /**
     * Set in doInBackground from the second parameter and read in onPostExecute, so both callbacks
     * can name the table.
     */
    private String tableName;

    public RecordDataDownloadTask(RecordDataDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected RecordData[] doInBackground(String... params) {
        RecordData[] data = null;
        String serverUrl = params[0];
        tableName = params[1];
        String response = null;
        try {
            response = Api.getRecords(serverUrl, tableName);
            if (response != null) {
                JSONObject records = new JSONObject(response);
                if (records.has("errorCode")) {
                    Log.e(TAG, String.format("An error occurred while downloading records data for table %s: %s", tableName, response));
                } else {
                    data = getRecordData(records);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "An error occurred while downloading records data", e);
        } catch (JSONException e) {
            Log.e(TAG, String.format("JSON error occurred while decoding response %s", response), e);
        } catch (ParseException e) {
            Log.e(TAG, String.format("Timestamp parsing error occurred while decoding response %s", response), e);
        }
        return data;
    }

    /**
     * One bad record, such as a missing id or an unparsable update time, throws and fails the
     * whole batch. An empty records array gives an empty array, which counts as success.
     */
    private RecordData[] getRecordData(JSONObject json) throws JSONException, ParseException {
        JSONArray data = json.getJSONArray("records");
        int length = data.length();
        RecordData[] result = new RecordData[length];
        for (int i = 0; i < length; i++) {
            JSONObject record = data.getJSONObject(i);
            result[i] = new RecordData(record.getString(Constants.ID), record.getString(Constants.UPDATED_AT));
        }
        return result;
    }

    @Override
    protected void onPostExecute(RecordData[] result) {
        if (result == null) {
            callback.onRecordDataDownloadFailure(tableName);
        } else {
            callback.onRecordDataDownloadSuccess(result, tableName);
        }
    }

    public interface RecordDataDownloadCallback {
        void onRecordDataDownloadSuccess(RecordData[] result, String tableName);
        void onRecordDataDownloadFailure(String tableName);
    }
}
