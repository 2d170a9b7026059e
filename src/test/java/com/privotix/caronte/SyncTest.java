/*
 * Starts MainActivity against a local ContentServer and checks that the content provider at
 * AUTHORITY ends up holding what the server's data file holds. startServer writes a fixed set of
 * Handbook, Root and Link records to a temporary file before each test and starts the server on
 * it. Because the server reads the file again at every request, a test can change the data just by
 * calling write. A pause and resume of the activity controller then starts a new sync, whose
 * result is read back through titles. The server's request log shows which tables and records were
 * fetched again.
 */
package com.privotix.caronte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.privotix.asaps.App;
import com.privotix.asaps.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubs.ContentServer;

/** The sync that DataManagerFragment runs at each resume, against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Table names, and "Table/id" for a single row, are appended to this to build provider URIs.
     */
    private static final String AUTHORITY = "content://com.privotix.asaps.provider/";

    /**
     * Shared with the server, which reads it at every request, so write() changes what the next
     * sync sees without a restart.
     */
    private Path dataFile;
    private ContentServer server;
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void startServer() throws Exception {
        dataFile = Files.createTempFile("data", ".json");
        // Three Handbook documents, one Root record whose children name two of them, and one Link
        // whose content keeps a literal ${linkSize} placeholder.
        JSONObject data = new JSONObject()
                .put("Handbook", new JSONArray()
                        .put(document("Handbook$1", "2026-02-01T09:00:00.000Z", "One", 1))
                        .put(document("Handbook$2", "2026-02-01T09:00:00.000Z", "Two", 1))
                        // A null for a property that the specification does not declare.
                        .put(document("Handbook$3", "2026-02-01T09:00:00.000Z", "Three", 1).put("note", JSONObject.NULL)))
                .put("Root", new JSONArray().put(record("Root$000100", "2026-02-01T09:00:00.000Z")
                        .put("children", new JSONArray().put("Handbook$1").put("Handbook$2"))))
                .put("Link", new JSONArray().put(record("Link$1", "2026-02-01T09:00:00.000Z")
                        .put("title", "National").put("content", "<p>${linkSize}</p>")));
        write(data);
        // Built after the file is written, so that the app's first request already finds the data;
        // the constructor binds ContentServer.PORT and starts serving.
        server = new ContentServer(dataFile);
    }

    @After
    public void stopServer() {
        // Frees the fixed port so the next test's server can bind it.
        server.stop();
    }

    @Test
    public void theDatabaseFollowsTheServerAtEachResume() throws Exception {
        ActivityController<MainActivity> controller = App.launch();
        App.waitFor(() -> titles("Handbook").size() == 3 && titles("Link").size() == 1);
        // titles sorts by title, so the order is alphabetical. Handbook$3 is present, so the
        // undeclared null "note" did not stop it from being stored.
        assertEquals("[One, Three, Two]", titles("Handbook").toString());
        try (Cursor root = resolver.query(Uri.parse(AUTHORITY + "Root/Root$000100"), null, null, null, null)) {
            assertTrue(root.moveToFirst());
            // The children array is stored as its JSON text.
            assertEquals("[\"Handbook$1\",\"Handbook$2\"]", root.getString(root.getColumnIndex("children")));
            // updatedAt is stored as epoch milliseconds, parsed with the same formatter that the
            // app uses.
            assertEquals(Constants.DATE_FORMATTER.parse("2026-02-01T09:00:00.000Z").getTime(),
                    root.getLong(root.getColumnIndex("updatedAt")));
        }
        try (Cursor link = resolver.query(Uri.parse(AUTHORITY + "Link"), null, null, null, null)) {
            assertTrue(link.moveToFirst());
            // The placeholder is stored as it came, not replaced.
            assertEquals("<p>${linkSize}</p>", link.getString(link.getColumnIndex("content")));
            // The json column holds the record's own fields without its two timestamps.
            JSONObject json = new JSONObject(link.getString(link.getColumnIndex("json")));
            assertEquals("National", json.getString("title"));
            assertTrue(!json.has("createdAt") && !json.has("updatedAt"));
        }

        // One record added, one changed, one removed: only their table is fetched again.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile), "UTF-8"));
        // Handbook$1 gets a new time and title, Handbook$2 is unchanged, Handbook$3 is gone and
        // Handbook$4 is new. Only Handbook's latest updatedAt moves (to 2026-03-01), so Root and
        // Link look unchanged in the tables answer.
        data.put("Handbook", new JSONArray()
                .put(document("Handbook$1", "2026-03-01T09:00:00.000Z", "One, second edition", 2))
                .put(document("Handbook$2", "2026-02-01T09:00:00.000Z", "Two", 1))
                .put(document("Handbook$4", "2026-03-01T09:00:00.000Z", "Four", 1)));
        write(data);
        // The log size before the resume, so the subList below holds only this sync's requests.
        int served = server.getRequests().size();
        controller.pause().resume();
        // The addition, the removal and the change may land at different moments, so each one is
        // waited for.
        App.waitFor(() -> titles("Handbook").contains("Four") && !titles("Handbook").contains("Three"));
        App.waitFor(() -> titles("Handbook").contains("One, second edition"));
        assertEquals("[Four, One, second edition, Two]", titles("Handbook").toString());
        // Runs the app further, so that any later request would also show in the count.
        App.run(300);
        List<String> requests = server.getRequests().subList(served, server.getRequests().size());
        // Only Handbook's record list is asked for, because Root and Link kept their updatedAt.
        assertEquals("[records?tableName=Handbook]",
                requests.stream().filter(r -> r.startsWith("records?")).collect(Collectors.toList()).toString());
        // Two single-record fetches: Handbook$1, which changed, and Handbook$4, which is new.
        // Handbook$2 is unchanged and Handbook$3 is dropped without a request.
        assertEquals(2, requests.stream().filter(r -> r.startsWith("record?")).count());

        // A server that is down changes nothing.
        server.stop();
        // Had the server answered, this empty data set would have emptied every table, so
        // unchanged rows show that the failed sync kept them.
        write(new JSONObject());
        controller.pause().resume();
        App.run(1000);
        assertEquals("[Four, One, second edition, Two]", titles("Handbook").toString());
        assertEquals(1, titles("Root").size());
        // A new server, so that stopServer has a running one to stop.
        server = new ContentServer(dataFile);
    }

    @Test
    public void aResumeDuringASyncLeavesTheTablesUnderWayAlone() {
        // Resumes at short intervals, so that new syncs begin while the first is still fetching.
        ActivityController<MainActivity> controller = App.start();
        App.run(50);
        controller.pause().resume();
        App.run(50);
        controller.pause().resume();
        // The conditions use >= so that duplicate rows cannot hide the wait; the exact checks
        // below then rule duplicates out.
        App.waitFor(() -> titles("Handbook").size() >= 3 && titles("Link").size() >= 1 && titles("Root").size() >= 1);
        App.run(1000);
        assertEquals("[One, Three, Two]", titles("Handbook").toString());
        assertEquals(1, titles("Root").size());
    }

    /**
     * Root rows have no title, so they are listed by id. The column is passed as the sort order,
     * so the list comes back in that column's order.
     */
    private List<String> titles(String table) {
        String column = table.equals("Root") ? "id" : "title";
        List<String> titles = new ArrayList<>();
        try (Cursor cursor = resolver.query(Uri.parse(AUTHORITY + table), null, null, null, column)) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(cursor.getColumnIndex(column)));
            }
        }
        return titles;
    }

    private void write(JSONObject data) throws Exception {
        // Written as UTF-8, the charset the server decodes it with.
        Files.write(dataFile, data.toString().getBytes("UTF-8"));
    }

    private static JSONObject record(String id, String updatedAt) throws Exception {
        return new JSONObject().put("id", id).put("createdAt", "2026-01-10T09:00:00.000Z").put("updatedAt", updatedAt);
    }

    /**
     * The file URLs point at the server's /files/ context on port 18089, and every document shares
     * one cover.
     */
    private static JSONObject document(String id, String updatedAt, String title, int version) throws Exception {
        return record(id, updatedAt).put("title", title).put("subtitle_it", "").put("version", version)
                .put("url", "http://localhost:18089/files/" + id + ".pdf").put("img_url_300", "http://localhost:18089/files/cover.png");
    }
}
