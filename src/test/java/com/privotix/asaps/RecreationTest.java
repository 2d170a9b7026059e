/*
 * Checks under Robolectric that recreating MainActivity, as a rotation does, brings each screen
 * back as it was. The screens are the splash, the login form with a login in progress, the
 * dashboard with a list whose download is running, and the links screen with its chosen tab and
 * scroll offset. After each rotation the tests wait and then read from controller.get().
 */
package com.privotix.asaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;

import com.privotix.asaps.document.DeviceDownloadManager;
import com.privotix.asaps.document.DocumentListFragment;
import com.privotix.asaps.link.LinkHtmlListFragment;
import com.privotix.asaps.login.UserPrefs;
import com.privotix.malebranche.ui.LoginFragment;
import com.privotix.malebranche.ui.ProgressDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

/** A rotation on every screen: the activity is recreated and comes back as it was. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceDownloadManager.class)
public class RecreationTest {

    /**
     * The rule sets up the sign-in and content servers before each test and stops them after it,
     * so every test starts with fresh servers.
     */
    @Rule
    public final App.StandIns standIns = new App.StandIns();

    @Test
    public void theSplashTheFormAndARunningLoginSurviveRotations() {
        ActivityController<MainActivity> controller = App.start();
        // A rotation 200 ms in comes while the splash is still up. The header is expected to be
        // hidden there, and visible once the form shows.
        App.run(200);
        MainActivity activity = App.rotate(controller);
        assertEquals(View.GONE, activity.findViewById(R.id.header).getVisibility());
        App.waitFor(() -> App.fragment(controller.get(), LoginFragment.TAG) != null);

        activity = App.rotate(controller);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.logout_button).getVisibility());
        // The one-second delay on the sign-in server keeps the login running across the next
        // rotation, so the progress dialog has to come back with the new activity.
        standIns.signIn.setDelay(1000);
        App.login(activity, "ok@example.org", "secret");
        App.run(100);
        activity = App.rotate(controller);
        assertNotNull(App.fragment(activity, ProgressDialogFragment.TAG));
        App.waitFor(() -> App.fragment(controller.get(), DashboardFragment.TAG) != null);
        // This run goes well past the one-second server delay, so a login restarted by the
        // rotation would have had time to finish before the asserts.
        App.run(2500);
        // One login went through: the dashboard stays, over the start state alone.
        assertNotNull(App.fragment(controller.get(), DashboardFragment.TAG));
        assertTrue(UserPrefs.isLogged(RuntimeEnvironment.getApplication()));
        assertNull(App.fragment(controller.get(), ProgressDialogFragment.TAG));
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void theDashboardAndADownloadingListSurviveRotations() {
        ActivityController<MainActivity> controller = App.launchLoggedIn();
        // The rotation comes right after launchLoggedIn, and the one-second run lets the
        // dashboard's views come back before they are checked.
        MainActivity activity = App.rotate(controller);
        App.run(1000);
        assertTrue(activity.findViewById(R.id.handbooks_button).isShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logout_button).getVisibility());

        activity.findViewById(R.id.handbooks_button).performClick();
        App.waitFor(() -> list(controller.get()) != null && list(controller.get()).getChildCount() == 2);
        ListView list = list(activity);
        // Clicking the first row starts its download. The rotation 100 ms later must bring back
        // the list with that row's progress bar still shown.
        list.performItemClick(list.getChildAt(0), 0, 0);
        App.run(100);
        activity = App.rotate(controller);
        App.waitFor(() -> list(controller.get()) != null && list(controller.get()).getChildCount() == 2);
        assertTrue(progress(controller.get()).isShown());

        // The retained status fragment follows the download on to its end.
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download is finished through Robolectric's shadow request, with the byte counts set
        // equal and the status set to successful. The test then waits for the row to hide its
        // progress bar.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(App.firstDownloadId()));
        request.setTotalSize(100);
        request.setBytesSoFar(100);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        App.waitFor(() -> !progress(controller.get()).isShown());

        // The first back leaves the document list for the dashboard, and the second back finishes
        // the activity.
        activity.onBackPressed();
        App.waitFor(() -> App.fragment(controller.get(), DocumentListFragment.TAG) == null);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLinksTabAndScrollPositionSurviveARotation() {
        ActivityController<MainActivity> controller = App.launchLoggedIn();
        // The links screen opens on the national links. setCurrentTab(1) moves to the foreign
        // links, and the scroll offset of 120 is set after a second of settling.
        App.waitFor(() -> controller.get().findViewById(R.id.links_button).isShown());
        controller.get().findViewById(R.id.links_button).performClick();
        App.waitFor(() -> App.fragment(controller.get(), LinkHtmlListFragment.TAG) != null
                && controller.get().findViewById(R.id.national_links).isShown());
        ((TabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        App.run(1000);
        controller.get().findViewById(R.id.foreign_links).scrollTo(0, 120);

        MainActivity activity = App.rotate(controller);
        App.waitFor(() -> activity.findViewById(R.id.foreign_links).isShown());
        App.waitFor(() -> activity.findViewById(R.id.foreign_links).getScrollY() == 120);
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        assertEquals(1, tabs.getCurrentTab());
        // Besides the tab index, the tab's own selection bar must be shown and the national list
        // hidden. The HTML loaded for the foreign links must contain "Europe".
        assertTrue(tabs.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_selection_indicator).isShown());
        assertFalse(activity.findViewById(R.id.national_links).isShown());
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.foreign_links)).getLastLoadDataWithBaseURL().data.contains("Europe"));

        activity.onBackPressed();
        App.waitFor(() -> App.fragment(activity, LinkHtmlListFragment.TAG) == null);
        assertNotNull(App.fragment(activity, DashboardFragment.TAG));
    }

    private static ListView list(MainActivity activity) {
        DocumentListFragment fragment = (DocumentListFragment) App.fragment(activity, DocumentListFragment.TAG);
        // Returns null while the fragment or its view does not exist yet, so the waits can poll it
        // across recreation.
        return fragment == null || fragment.getView() == null ? null : fragment.getListView();
    }

    private static ProgressBar progress(MainActivity activity) {
        // Returns the first row's progress bar. It throws if the list is null or empty, so callers
        // wait for two rows first.
        return (ProgressBar) list(activity).getChildAt(0).findViewById(R.id.percentage_progress_bar);
    }
}
