/*
 * Drives the dashboard and the handbook and magazine lists on a logged-in activity. Downloads go
 * through DeviceDownloadManager: the tests find the request that a click enqueued, then change its
 * size, progress, status or failure reason, and wait for the row to show the result. Helpers
 * locate the list fragment's ListView and its rows, and identify icons by the resource id of their
 * drawable. "Already downloaded" is set up by writing a file into the public Downloads directory
 * and saving its version in DocumentPrefs.
 */
package com.privotix.asaps.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privotix.asaps.App;
import com.privotix.asaps.MainActivity;
import com.privotix.asaps.R;
import com.privotix.asaps.link.LinkHtmlListFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import stubs.ContentServer;


/** The dashboard and the document lists, on the sample content, for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceDownloadManager.class)
public class DocumentsTest {

    /**
     * Holds the content server the tests run against; the earlier-run test stops it and swaps in
     * one serving changed data.
     */
    @Rule
    public final App.StandIns standIns = new App.StandIns();

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    /**
     * REASONS is static and would carry failure reasons into the next test, and write and
     * downloaded put files straight into Downloads, so that directory must exist.
     */
    @Before
    public void resetDevice() {
        DeviceDownloadManager.REASONS.clear();
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
    }

    private void launch() {
        activity = App.launchLoggedIn().get();
    }

    @Test
    public void theDashboardOpensEachScreenAndBackReturnsToIt() {
        launch();
        // Gives the dashboard time to settle before its texts are read.
        App.run(1000);
        assertEquals("[ASAPS, Logout, Handbooks, Magazines, Links]", App.screen(activity.getWindow().getDecorView()).toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.handbooks_button).findViewById(R.id.nav_item_icon)).getDrawable());

        openList(R.id.handbooks_button);
        assertEquals("First aid", ((TextView) row(0).findViewById(R.id.title)).getText().toString());
        // While the list is shown, the handbooks button is either gone from the hierarchy or
        // hidden.
        assertFalse(activity.findViewById(R.id.handbooks_button) != null && activity.findViewById(R.id.handbooks_button).isShown());
        activity.onBackPressed();
        App.waitFor(() -> App.fragment(activity, DocumentListFragment.TAG) == null);
        App.run(1000);
        assertTrue(activity.findViewById(R.id.magazines_button).isShown());

        openList(R.id.magazines_button);
        assertEquals("Issue 1", ((TextView) row(0).findViewById(R.id.title)).getText().toString());
        activity.onBackPressed();
        App.run(1000);

        activity.findViewById(R.id.links_button).performClick();
        App.waitFor(() -> App.fragment(activity, LinkHtmlListFragment.TAG) != null);
        activity.onBackPressed();
        App.waitFor(() -> App.fragment(activity, LinkHtmlListFragment.TAG) == null);
        App.run(1000);
        assertTrue(activity.findViewById(R.id.links_button).isShown());
        assertFalse(activity.isFinishing());

        // With only the dashboard left, one more back finishes the activity instead of popping a
        // fragment.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void documentsAreListedWithCoverTitleSubtitleAndTheirIcon() throws Exception {
        // Only the second document is on disk with a saved version, so it alone gets the open
        // icon, while the first shows the download icon.
        downloaded("/emergency-rooms.pdf", 1);
        launch();
        openList(R.id.handbooks_button);
        // Covers load asynchronously, so the test waits until row 0's image has a drawable.
        App.waitFor(() -> ((ImageView) row(0).findViewById(R.id.image)).getDrawable() != null);
        assertEquals("Primo soccorso", ((TextView) row(0).findViewById(R.id.subtitle)).getText().toString());
        assertEquals(R.drawable.download_icon, icon(row(0)));
        assertEquals(R.drawable.open_icon, icon(row(1)));
        assertFalse(row(0).findViewById(R.id.percentage_progress_bar).isShown());
    }

    @Test
    public void aDownloadShowsItsProgressThenTheOpenIcon() throws Exception {
        launch();
        openList(R.id.handbooks_button);
        click(0);
        // The click enqueues exactly one request with the download manager.
        assertEquals(1, shadowDownloads().getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowDownloads().getRequest(App.firstDownloadId()));
        assertEquals("http://localhost:18089/files/first-aid.pdf", request.getUri().toString());
        assertTrue(row(0).findViewById(R.id.percentage_progress_bar).isShown());

        request.setTotalSize(200);
        request.setBytesSoFar(99);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        // 99 of 200 bytes is 49.5%, and the row must show 49, so the percentage is truncated
        // rather than rounded.
        App.waitFor(() -> progress(row(0)).getProgress() == 49);
        click(0);
        // A second click while the download runs does not enqueue another request.
        assertEquals(1, shadowDownloads().getRequestCount());

        request.setBytesSoFar(200);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Writes the finished file into Downloads, as the platform would after a successful
        // download.
        write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "first-aid.pdf"));
        // The main thread is busy while the poller reports the finished download more than once.
        Thread.sleep(700);
        App.waitFor(() -> progress(row(0)).getProgress() == 100);
        App.waitFor(() -> icon(row(0)) == R.drawable.open_icon);
        assertFalse(progress(row(0)).isShown());
        // A success, even one reported several times, shows no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aDownloadThatEndsOffScreenShowsTheOpenIconWhenScrolledBack() {
        launch();
        openList(R.id.handbooks_button);
        click(0);
        // Shrinks the list to 60 pixels, so selecting position 1 scrolls row 0 off screen.
        list().getLayoutParams().height = 60;
        list().requestLayout();
        list().setSelection(1);
        App.run(100);
        assertEquals(1, list().getFirstVisiblePosition());

        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowDownloads().getRequest(App.firstDownloadId()));
        request.setTotalSize(200);
        request.setBytesSoFar(200);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "first-aid.pdf"));
        // The download completes while its row is off screen; three seconds give the status
        // polling time to see it.
        App.run(3000);
        list().setSelection(0);
        App.run(100);
        // After scrolling back, row 0 is bound again and must show the finished state, not the
        // progress it last displayed.
        assertEquals(R.drawable.open_icon, icon(row(0)));
        assertFalse(progress(row(0)).isShown());
    }

    @Test
    public void aDownloadOfAnEarlierRunIsFollowedUntilTheAppIsClosed() throws Exception {
        // The first handbook is served over https, and a run before this one is downloading it.
        String url = "https://localhost:18089/files/first-aid.pdf";
        // Copies the sample data with the first handbook's URL switched from http to https, and
        // serves that copy instead.
        Path data = Files.createTempFile("data", ".json");
        Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/sample-data.json")), "UTF-8")
                .replace(url.replace("https", "http"), url).getBytes("UTF-8"));
        standIns.content.stop();
        standIns.content = new ContentServer(data);
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Enqueued before launch, so the app finds a download it did not start, already 100 of 200
        // bytes in.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowDownloads().getRequest(
                downloads.enqueue(new DownloadManager.Request(Uri.parse(url)))));
        request.setTotalSize(200);
        request.setBytesSoFar(100);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        // Counts the polling threads before launch, so the test can check that exactly one is
        // added and later removed.
        long pollers = pollers();

        ActivityController<MainActivity> controller = App.launchLoggedIn();
        activity = controller.get();
        openList(R.id.handbooks_button);
        // The row picks up the running download from the download manager and shows 50%.
        App.waitFor(() -> progress(row(0)).isShown() && progress(row(0)).getProgress() == 50);
        click(0);
        assertEquals(1, shadowDownloads().getRequestCount());
        // Clicking the downloading document enqueues nothing new and leaves exactly one polling
        // thread running.
        assertEquals(pollers + 1, pollers());

        // Destroying the activity must end the polling thread, bringing the count back to where it
        // was.
        controller.pause().stop().destroy();
        App.waitFor(() -> pollers() == pollers);
    }

    /** The threads that poll the download manager. */
    private static long pollers() {
        // Counts live threads whose stack holds a frame of a class named ending in
        // UpdateDownloadStatusTask.
        return Thread.getAllStackTraces().values().stream().filter(trace -> Arrays.stream(trace)
                .anyMatch(frame -> frame.getClassName().endsWith("UpdateDownloadStatusTask"))).count();
    }

    @Test
    public void eachFailureReasonHasItsToast() {
        launch();
        openList(R.id.handbooks_button);
        // Pairs each DownloadManager failure reason with the string its toast must show.
        int[][] failures = {
                { DownloadManager.ERROR_FILE_ERROR, R.string.file_error },
                { DownloadManager.ERROR_HTTP_DATA_ERROR, R.string.server_error },
                { DownloadManager.ERROR_INSUFFICIENT_SPACE, R.string.insufficient_space },
                { DownloadManager.ERROR_UNKNOWN, R.string.download_failed },
        };
        for (int[] failure : failures) {
            click(0);
            // Request ids run on from the first one, so the newest request is the first id plus
            // the count minus one; the third click, for example, gets firstDownloadId() + 2.
            long id = App.firstDownloadId() + shadowDownloads().getRequestCount() - 1;
            // The reason is stored before the status turns failed, so whichever query first sees
            // the failure also sees its reason.
            DeviceDownloadManager.REASONS.put(id, failure[0]);
            shadowOf(shadowDownloads().getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
            App.waitFor(() -> context.getString(failure[1]).equals(ShadowToast.getTextOfLatestToast()));
            // After a failure the row drops its progress bar and offers the download again.
            App.waitFor(() -> !progress(row(0)).isShown());
            assertEquals(R.drawable.download_icon, icon(row(0)));
        }
    }

    @Test
    public void aDownloadedDocumentOpensInAPdfViewerWhenThereIsOne() throws Exception {
        File file = downloaded("/emergency-rooms.pdf", 1);
        launch();
        openList(R.id.handbooks_button);
        // With no app able to view PDFs, opening the downloaded document shows a toast and starts
        // nothing.
        click(1);
        assertEquals(context.getString(R.string.no_pdf_reader_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        // Registers an activity that accepts ACTION_VIEW for application/pdf, so the next click
        // resolves to it.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        click(1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The intent points at the file on disk with the PDF type, and opening it enqueues no
        // download.
        assertEquals(Uri.fromFile(file), open.getData());
        assertEquals("application/pdf", open.getType());
        assertEquals(0, shadowDownloads().getRequestCount());
    }

    @Test
    public void aNewerVersionIsDownloadedAgain() throws Exception {
        File old = downloaded("/first-aid.pdf", 1);
        launch();
        openList(R.id.handbooks_button);
        // Version 1 of the first handbook is on disk, yet the row offers a download, because the
        // sample data names a newer version.
        assertEquals(R.drawable.download_icon, icon(row(0)));
        click(0);
        // The click deletes the old file and saves version 2 without waiting for the download to
        // finish.
        assertFalse(old.exists());
        assertEquals(1, shadowDownloads().getRequestCount());
        assertEquals(2, DocumentPrefs.getVersion(context, "/first-aid.pdf"));
        // Fails the download, so the test ends with none in progress.
        DeviceDownloadManager.REASONS.put(App.firstDownloadId(), DownloadManager.ERROR_UNKNOWN);
        shadowOf(shadowDownloads().getRequest(App.firstDownloadId())).setStatus(DownloadManager.STATUS_FAILED);
        App.waitFor(() -> !progress(row(0)).isShown());
    }

    /**
     * Writes a small file starting with the PDF header into Downloads and saves its version, as if
     * the app had downloaded it.
     */
    private File downloaded(String filename, int version) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);
        write(file);
        DocumentPrefs.saveVersion(context, filename, version);
        return file;
    }

    private static void write(File file) {
        try {
            Files.write(file.toPath(), "%PDF-1.4".getBytes("UTF-8"));
        } catch (Exception e) {
            // Turns checked exceptions into test failures, so tests can call write without
            // declaring them.
            throw new AssertionError(e);
        }
    }

    private void openList(int button) {
        // Waits for the dashboard button to be shown before clicking it, then for the list
        // fragment with both rows laid out; every list in the sample content has two documents.
        App.waitFor(() -> activity.findViewById(button) != null && activity.findViewById(button).isShown());
        activity.findViewById(button).performClick();
        App.waitFor(() -> App.fragment(activity, DocumentListFragment.TAG) != null && list().getChildCount() == 2);
    }

    private ListView list() {
        View view = App.fragment(activity, DocumentListFragment.TAG).getView();
        // Null once the fragment's view has been destroyed.
        return view == null ? null : (ListView) view.findViewById(android.R.id.list);
    }

    private DocumentItemView row(int position) {
        return (DocumentItemView) list().getChildAt(position);
    }

    private void click(int position) {
        // Goes through the list's own item click path with the row's view, position and id, then
        // lets the main looper run briefly.
        list().performItemClick(row(position), position, list().getItemIdAtPosition(position));
        App.run(100);
    }

    private static ProgressBar progress(View row) {
        return (ProgressBar) row.findViewById(R.id.percentage_progress_bar);
    }

    private static int icon(View row) {
        // Identifies the icon by the resource id its drawable was created from, as Robolectric
        // records it.
        return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    private ShadowDownloadManager shadowDownloads() {
        return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    }
}
