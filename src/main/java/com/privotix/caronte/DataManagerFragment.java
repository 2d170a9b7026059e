package com.privotix.caronte;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.privotix.malebranche.util.Compat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Retained {@link Fragment} that manages the downloading of data from a remote API. It uses a {@link Database} object
 * instance to retrieve the needed meta-data about the tables of the database. Then, it manages the sequence of tasks
 * that must be carried out to get the updated information (keeping track of which tables needs to perform a record data
 * download, deleting and updating the content at the correct moments.)
 */
public class DataManagerFragment extends Fragment implements
        TableDataDownloadTask.TableDataDownloadCallback,
        RecordDataDownloadTask.RecordDataDownloadCallback,
        RecordsDownloadTask.RecordsDownloadCallback {

    private static final String TABLES_PREFS = "tables.prefs";

    public static final String TAG = DataManagerFragment.class.getSimpleName();

    private DataManagerCallback callback;
    private Map<String, Long> tableData;
    // Tables whose records are being downloaded. A sync started meanwhile (at a resume, such as
    // after a rotation) leaves them to the download under way.
    private Set<String> downloadingTables;

    /**
     * Returns a new instance of a {@code DataManagerFragment} that is retained across configuration changes.
     *
     * @return A new instance of {@code DataManagerFragment}.
     */
    public static DataManagerFragment newInstance() {
        DataManagerFragment fragment = new DataManagerFragment();
        // Retaining keeps tableData and the pending task callbacks alive across configuration
        // changes. onCreate then runs once per instance rather than once per activity.
        fragment.setRetainInstance(true);

        return fragment;
    }

    /**
     * Callback invoked when the fragment is first associated with an activity, so it can be notified about the data
     * update progress.
     *
     * @param activity The activity to attach the fragment to.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement DataManagerCallback, or this cast throws
        // ClassCastException.
        callback = (DataManagerCallback) activity;
    }

    /**
     * Callback invoked when the fragment instance is first created, so it can initialize the object that keeps track
     * about the tables whose remote data will be downloaded.
     *
     * @param savedInstanceState {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tableData = new HashMap<String, Long>();
        downloadingTables = new HashSet<String>();
    }

    /**
     * Callback invoked when the fragment is visible; starts the download of the remote table data every time.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume. Tables already synced are filtered out by their stored timestamps,
        // so repeated runs only download records for tables that changed.
        startTableDataDownloadTask();
    }

    /**
     * Callback invoked when the fragment is no longer associated with an activity. We release the reference to the
     * activity so the fragment won't leak resources.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    /**
     * Callers reach this while attached, so getActivity() is non-null. No task starts without an
     * active connection, and nothing is queued for later; the next onResume tries again.
     */
    private void startTableDataDownloadTask() {
        Activity activity = getActivity();

        ConnectivityManager connManager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
            Database dbSpec = Database.getInstance(activity);
            TableDataDownloadTask task = new TableDataDownloadTask(this, dbSpec.getTableNames());
            Compat.executeTask(task, getString(R.string.server_url));

            Log.d(TAG, "Downloading table data");
        }
        else {
            Log.w(TAG, "Network not available, won't download table data");
        }
    }

    private void startRecordDataDownloadTask(String tableName) {
        Activity activity = getActivity();
        ConnectivityManager connManager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
            downloadingTables.add(tableName);
            RecordDataDownloadTask task = new RecordDataDownloadTask(this);
            Compat.executeTask(task, getString(R.string.server_url), tableName);

            Log.d(TAG, "Downloading record data for table " + tableName);
        }
        else {
            Log.w(TAG, "Network not available, won't download record data for table " + tableName);
        }
    }

    private void startRecordsDownloadTask(List<String> recordIdsToInsert, List<String> recordIdsToUpdate,
                                          String tableName) {
        Activity activity = getActivity();
        ConnectivityManager connManager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
            RecordsDownloadTask task = new RecordsDownloadTask(activity, recordIdsToInsert, recordIdsToUpdate, this);
            Compat.executeTask(task, tableName);

            Log.d(TAG, "Downloading records for table " + tableName);
        }
        else {
            downloadingTables.remove(tableName);
            Log.w(TAG, "Network not available, won't download records for table " + tableName);
        }
    }

    /**
     * Callback invoked when the asynchronous task to download the remote meta data about all the tables of the database
     * completes its execution. The data returned by the API include the name of each table and its last update
     * timestamp, so we process that information to decide whether a table should engage a new task to update its local
     * data, or it won't be needed to perform such actions this time.
     *
     * @param tableData An array of {@link com.privotix.caronte.TableData} objects which have the remote meta-data.
     */
    @Override
    public void onTableDataDownloadSuccess(TableData[] tableData) {
        Context context = getActivity();
        if (context != null) {
            // We need to figure out which tables need their records to be downloaded
            List<String> tableNamesToUpdate = new ArrayList<String>();

            SharedPreferences tablePrefs = context.getSharedPreferences(TABLES_PREFS, Context.MODE_PRIVATE);
            for (TableData remoteData : tableData) {
                String tableName = remoteData.getName();
                long lastUpdated = remoteData.getUpdatedAt();

                // -1 marks a table never synced, so any non-negative remote timestamp forces a
                // download.
                long lastSync = tablePrefs.getLong(tableName, -1L);

                // We compare the last update time with a value we stored in a preferences file
                if (lastUpdated != lastSync) {
                    // Important: remote update time should be greater than local
                    if (lastUpdated > lastSync && !downloadingTables.contains(tableName)) {
                        tableNamesToUpdate.add(tableName);
                        // The pending timestamp is kept in memory and written to preferences only
                        // after the records land, so a failed table is retried on the next resume.
                        this.tableData.put(tableName, lastUpdated);
                    }
                }
            }

            // With nothing pending, completion is reported at once. Otherwise onUpdateFinished
            // waits until every table in tableData has succeeded.
            if (tableNamesToUpdate.isEmpty()) { // There are no table records to be downloaded
                callback.onUpdateFinished();
            }
            else { // We proceed to download the data of the tables which require it
                for (String tableName : tableNamesToUpdate) {
                    startRecordDataDownloadTask(tableName);
                }
            }
        }
        else {
            Log.w(TAG, "Fragment is not attached to activity, won't proceed to manage table data");
        }
    }

    /**
     * Callback invoked when the asynchronous task to download the remote meta-data about the tables of the database
     * fails to contact the API or get the required information.
     */
    @Override
    public void onTableDataDownloadFailure() {
        // Nothing is stored on failure, so the next onResume repeats the request.
        Log.w(TAG, "Failed to download table data");
    }

    /**
     * Compares remote and local (id, updatedAt) pairs for one table. Example: remote {a:5, b:9,
     * c:1} and local {a:5, b:7, d:3} give update b, insert c and delete d, and leave a alone.
     */
    @Override
    public void onRecordDataDownloadSuccess(RecordData[] recordData, String tableName) {
        Context context = getActivity();
        if (context != null) {
            Map<String, Long> downloadedRecords = new HashMap<String, Long>();
            for (RecordData remoteDatum : recordData) {
                downloadedRecords.put(remoteDatum.getId(), remoteDatum.getUpdatedAt());
            }

            List<String> recordIdsToInsert = new ArrayList<String>();
            List<String> recordIdsToUpdate = new ArrayList<String>();

            ContentResolver resolver = context.getContentResolver();
            Uri contentUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" +
                                       getString(R.string.authority) + "/" + tableName);

            Cursor cursor =
                    resolver.query(contentUri, new String[] { Constants.ID, Constants.UPDATED_AT }, null, null, null);

            Map<String, Long> localRecords = new HashMap<String, Long>();
            if (cursor.moveToFirst()) {
                do {
                    int idColumn = cursor.getColumnIndex(Constants.ID);
                    int updatedAtColumn = cursor.getColumnIndex(Constants.UPDATED_AT);

                    localRecords.put(cursor.getString(idColumn), cursor.getLong(updatedAtColumn));
                } while (cursor.moveToNext());
            }
            cursor.close();

            // An empty local table means every remote record is new and nothing can be deleted.
            if (localRecords.isEmpty()) {
                recordIdsToInsert.addAll(downloadedRecords.keySet());
            }
            else {
                Iterator<Map.Entry<String, Long>> it = downloadedRecords.entrySet().iterator();
                while (it.hasNext()) {
                    String recordId = it.next().getKey();

                    // Matched ids are removed from localRecords, so whatever is left afterwards
                    // exists only locally and is deleted below. Only a strictly newer remote time
                    // triggers an update.
                    if (localRecords.containsKey(recordId)) {
                        long downloadTime = downloadedRecords.get(recordId);
                        long localTime = localRecords.get(recordId);
                        if (downloadTime > localTime) {
                            recordIdsToUpdate.add(recordId);
                        }

                        localRecords.remove(recordId);
                    }
                    else {
                        recordIdsToInsert.add(recordId);
                    }

                    // Removing each visited entry leaves downloadedRecords empty after the loop.
                    it.remove();
                }
            }

            // Deletions run synchronously on this thread before the records download starts. Each
            // goes through the provider, which throws SQLException unless exactly one row was
            // removed.
            if (!localRecords.isEmpty()) {
                List<String> recordIdsToDelete = new ArrayList<String>(localRecords.keySet());
                deleteRecords(recordIdsToDelete, tableName);
            }

            // Called even when both lists are empty. The table's timestamp is stored only through
            // onRecordsDownloadSuccess.
            startRecordsDownloadTask(recordIdsToInsert, recordIdsToUpdate, tableName);
        }
        else {
            downloadingTables.remove(tableName);
            Log.w(TAG, "Fragment is not attached to activity, won't proceed to manage records data for table " +
                       tableName);
        }
    }

    /**
     * Issues one provider delete per id, each on table/recordId.
     */
    private void deleteRecords(List<String> recordIdsToDelete, String tableName) {
        ContentResolver resolver = getActivity().getContentResolver();
        Uri contentUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" +
                                   getString(R.string.authority) + "/" + tableName);

        for (String recordId : recordIdsToDelete) {
            resolver.delete(Uri.withAppendedPath(contentUri, recordId), null, null);
        }
    }

    @Override
    public void onRecordDataDownloadFailure(String tableName) {
        downloadingTables.remove(tableName);
        Log.w(TAG, "Failed to download records data for table " + tableName);
    }

    @Override
    public void onRecordsDownloadSuccess(String tableName) {
        downloadingTables.remove(tableName);
        Context context = getActivity();
        if (context != null) {
            SharedPreferences tablePrefs = context.getSharedPreferences(TABLES_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = tablePrefs.edit();

            // tableName must still be pending. Otherwise remove returns null, and unboxing it
            // throws NullPointerException.
            long updatedAt = tableData.remove(tableName);
            // We store the timestamp in the preferences
            editor.putLong(tableName, updatedAt).commit();

            // Completion fires once, when the last pending table succeeds. A table whose download
            // failed stays in tableData and holds it back.
            if (tableData.isEmpty()) { // All the tables have been updated
                callback.onUpdateFinished();
            }
        }
        else {
            Log.w(TAG, "Fragment is not attached to activity, won't proceed to manage records for table " + tableName);
        }
    }

    @Override
    public void onRecordsDownloadFailure(String tableName) {
        downloadingTables.remove(tableName);
        Log.w(TAG, "Failed to download records for table " + tableName);
    }

    /**
     * Interface to communicate with the activity where the {@code DataManagerFragment} is attached. Through callback
     * methods the activity has the chance to be notified about the progress of remote data update.
     */
    public interface DataManagerCallback {
        void onUpdateFinished();
    }
}
