/*
 * Asks the server for the last-update time of the given tables on a background thread and reports
 * the result to a callback on the UI thread. The table names come from the constructor and the
 * server URL from params[0]. doInBackground passes both to Api.getTables and maps the "tables"
 * array to TableData. onPostExecute chooses the failure callback whenever that array is null.
 */
package com.privotix.caronte;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableDataDownloadTask extends AsyncTask<String, Void, TableData[]> {

    private static final String TAG = TableDataDownloadTask.class.getSimpleName();

    private TableDataDownloadCallback callback;
    private String[] tableNames;

    public TableDataDownloadTask(TableDataDownloadCallback callback, String[] tableNames) {
        this.callback = callback;
        this.tableNames = tableNames;
    }

    @Override
    protected TableData[] doInBackground(String... params) {
        TableData[] data = null;
        String serverUrl = params[0];
        String response = null;
        try {
            response = Api.getTables(serverUrl, tableNames);
            if (response != null) {
                JSONObject tables = new JSONObject(response);
                data = getTableData(tables);
            }
        } catch (IOException e) {
            Log.e(TAG, "An error occurred while downloading tables data", e);
        } catch (JSONException e) {
            Log.e(TAG, String.format("JSON error occurred while decoding response %s", response), e);
        } catch (ParseException e) {
            Log.e(TAG, String.format("Timestamp parsing error occurred while decoding response %s", response), e);
        }
        return data;
    }

    /**
     * Each entry needs a Constants.NAME string and a Constants.UPDATED_AT string, and one
     * unparsable timestamp fails the whole response.
     */
    private TableData[] getTableData(JSONObject json) throws JSONException, ParseException {
        JSONArray data = json.getJSONArray("tables");
        int length = data.length();
        TableData[] result = new TableData[length];
        for (int i = 0; i < length; i++) {
            JSONObject table = data.getJSONObject(i);
            result[i] = new TableData(table.getString(Constants.NAME), table.getString(Constants.UPDATED_AT));
        }
        return result;
    }

    @Override
    protected void onPostExecute(TableData[] result) {
        if (result == null) {
            callback.onTableDataDownloadFailure();
        } else {
            callback.onTableDataDownloadSuccess(result);
        }
    }

    public interface TableDataDownloadCallback {
        void onTableDataDownloadSuccess(TableData[] result);
        void onTableDataDownloadFailure();
    }
}
