/*
 * Replaces Robolectric's DownloadManager query, so rows have the platform's columns. It reads the
 * query's status filter by reflection and walks the rows that the base shadow returns. For each
 * row it builds a fresh row from that request's shadow, taking the failure reason from REASONS.
 * Tests set the status and sizes on the request shadows and put failure reasons in the static
 * REASONS map, which they must clear between tests.
 */
package com.privotix.asaps.document;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's download manager for the tests: Robolectric's shadow, whose rows the tests set,
 * answering queries as the platform does (sizes read as ints, the status filter, the failure
 * reason).
 */
@Implements(DownloadManager.class)
public class DeviceDownloadManager extends ShadowDownloadManager {

    /** The failure reason of each failed download, by id. */
    public static final Map<Long, Integer> REASONS = new HashMap<>();

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        // Null when the query set no status filter; every row is then kept.
        Integer statuses = ReflectionHelpers.getField(query, "mStatusFlags");
        MatrixCursor rows = new MatrixCursor(new String[] { DownloadManager.COLUMN_ID, DownloadManager.COLUMN_URI,
                DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
                DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_REASON });
        try (Cursor requests = super.query(query)) {
            while (requests.moveToNext()) {
                long id = requests.getLong(requests.getColumnIndex(DownloadManager.COLUMN_ID));
                ShadowRequest request = Shadow.extract(getRequest(id));
                // The filter is a bit mask, so a row passes when its status shares any bit with
                // it.
                if (statuses == null || (statuses & request.getStatus()) != 0) {
                    rows.addRow(new Object[] { id, request.getUri().toString(), request.getBytesSoFar(),
                            request.getTotalSize(), request.getStatus(), REASONS.getOrDefault(id, 0) });
                }
            }
        }
        return rows;
    }
}
