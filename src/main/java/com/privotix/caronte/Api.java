/*
 * Api wraps three HTTP GET requests against a base URL: metadata for several tables, the records
 * of one table, and one record by id. Each method builds a query string with UTF-8 URL encoding
 * and opens a connection with 30-second connect and read timeouts. On HTTP 200 it returns the body
 * as a string; any other status is logged and returns null. Connections are disconnected in a
 * finally block, and I/O failures propagate as IOException.
 */
package com.privotix.caronte;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Api {
    private static final int HTTP_CONNECT_TIMEOUT = 30 * 1000; // milliseconds
    private static final int HTTP_READ_TIMEOUT = 30 * 1000; // milliseconds

    private static final int TWO_KILOBYTES = 2 * 1024;

    private static final String CHARSET = "UTF-8";
    private static final String TAG = Api.class.getSimpleName();

    static String getTables(String baseUrl, String[] tableNames) throws IOException {
        HttpURLConnection conn = null;

        StringBuilder requestUrl = new StringBuilder(baseUrl).append("tables?");

        // At least one name is required: an empty array makes lastPos -1, and the final append
        // then throws ArrayIndexOutOfBoundsException. For {"a","b"} the URL ends with
        // "tables?tableNames=a&tableNames=b", so there is no trailing '&'.
        int lastPos = tableNames.length - 1;
        for (int i = 0; i < lastPos; i++) {
            requestUrl.append("tableNames=")
                      .append(URLEncoder.encode(tableNames[i], CHARSET))
                      .append("&");
        }
        requestUrl.append("tableNames=")
                  .append(URLEncoder.encode(tableNames[lastPos], CHARSET));

        try {
            URL url = new URL(requestUrl.toString());
            conn = (HttpURLConnection) url.openConnection();
            configure(conn);

            int responseCode = conn.getResponseCode();
            // Only exactly 200 counts as success, so other 2xx codes also return null; callers
            // must handle both null and IOException.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, String.format("HTTP %d error occurred from request to %s", responseCode, baseUrl));
                return null;
            }

            return readStream(conn.getInputStream());
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static String getRecords(String baseUrl, String tableName) throws IOException {
        HttpURLConnection conn = null;

        String encodedTableName = URLEncoder.encode(tableName, CHARSET);
        try {
            // baseUrl is concatenated as is, so it must already end with "/" for the path to join
            // correctly.
            URL url = new URL(baseUrl + "records?tableName=" + encodedTableName);
            conn = (HttpURLConnection) url.openConnection();
            configure(conn);

            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, String.format("HTTP %d error occurred from request to %s", responseCode, baseUrl));
                return null;
            }

            return readStream(conn.getInputStream());
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static String getRecord(String baseUrl, String recordId) throws IOException {
        HttpURLConnection conn = null;

        String encodedRecordId = URLEncoder.encode(recordId, CHARSET);
        try {
            URL url = new URL(baseUrl + "record?id=" + encodedRecordId);
            conn = (HttpURLConnection) url.openConnection();
            configure(conn);

            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, String.format("HTTP %d error occurred from request to %s", responseCode, baseUrl));
                return null;
            }

            return readStream(conn.getInputStream());
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * This must run before getResponseCode, because that call opens the connection and the
     * timeouts would not apply to it.
     */
    private static void configure(HttpURLConnection conn) {
        conn.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
        conn.setReadTimeout(HTTP_READ_TIMEOUT);
    }

    /**
     * Reads in 2048-char chunks until read returns -1 and appends only the rsz chars actually
     * filled. The reader uses the platform default charset, not CHARSET. Closing the reader also
     * closes the connection's stream.
     */
    private static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        Reader reader = null;

        char[] buf = new char[TWO_KILOBYTES];
        try {
            reader = new InputStreamReader(is);
            for (;;) {
                int rsz = reader.read(buf, 0, buf.length);
                if (rsz < 0) {
                    break;
                }
                sb.append(buf, 0, rsz);
            }

            return sb.toString();
        }
        finally {
            if (reader != null) {
                reader.close();
            }
        }
    }
}
