/*
 * Tests the links screen. The first test opens it from the dashboard and checks the two tab
 * labels, which selection indicator is shown, and the HTML each WebView was loaded with, then that
 * back returns to the dashboard. The second test builds a LinkListAdapter directly from two
 * sections. It checks the row order and that headers are disabled rows, and that rows reused while
 * scrolling keep the text size of their own kind.
 */
package com.privotix.asaps.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.MatrixCursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.privotix.asaps.App;
import com.privotix.asaps.DashboardFragment;
import com.privotix.asaps.MainActivity;
import com.privotix.asaps.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    @Rule
    public final App.StandIns standIns = new App.StandIns();

    @Test
    public void twoTabsShowTheirHtmlWithTheSizesFilledIn() {
        MainActivity activity = App.launchLoggedIn().get();
        App.waitFor(() -> activity.findViewById(R.id.links_button).isShown());
        activity.findViewById(R.id.links_button).performClick();
        // Waits for the fragment and for the national links view to be shown, which is the first
        // tab's content.
        App.waitFor(() -> App.fragment(activity, LinkHtmlListFragment.TAG) != null
                && activity.findViewById(R.id.national_links).isShown());
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        assertEquals("National", label(tabs, 0));
        assertEquals("Foreign", label(tabs, 1));
        // Only the current tab's selection indicator is shown.
        assertTrue(indicator(tabs, 0).isShown());
        assertFalse(indicator(tabs, 1).isShown());
        String national = html(activity, R.id.national_links);
        // Section headers are written at 18px and links at 14px in the HTML passed to the WebView;
        // on failure the assertion message shows that HTML.
        assertTrue(national, national.contains("font-size:18px'>Associations") && national.contains("font-size:14px'><a"));
        assertTrue(html(activity, R.id.foreign_links).contains("font-size:18px'>Europe"));

        // The new tab's indicator shows at once; the old one's is checked only after the looper
        // has run.
        tabs.setCurrentTab(1);
        assertTrue(indicator(tabs, 1).isShown());
        App.run(1000);
        assertFalse(indicator(tabs, 0).isShown());
        assertTrue(activity.findViewById(R.id.foreign_links).isShown());
        assertFalse(activity.findViewById(R.id.national_links).isShown());

        activity.onBackPressed();
        App.waitFor(() -> App.fragment(activity, LinkHtmlListFragment.TAG) == null);
        // Back pops the links fragment and leaves the dashboard visible.
        assertTrue(App.fragment(activity, DashboardFragment.TAG).isVisible());
    }

    @Test
    public void theLinkListAdapterRendersSectionHeadersAndLinks() {
        // Link.from reads the cursor's current row, so each moveToNext before it selects the next
        // link.
        MatrixCursor cursor = new MatrixCursor(new String[] { "id", "title" });
        cursor.addRow(new Object[] { "L$1", "First link" });
        cursor.addRow(new Object[] { "L$2", "Second link" });
        cursor.addRow(new Object[] { "L$3", "Third link" });
        Section first = new Section("First section");
        Section second = new Section("Second section");
        cursor.moveToNext();
        first.addLink(Link.from(cursor));
        cursor.moveToNext();
        first.addLink(Link.from(cursor));
        cursor.moveToNext();
        second.addLink(Link.from(cursor));

        LinkListAdapter adapter = LinkListAdapter.newInstance(RuntimeEnvironment.getApplication(), Arrays.asList(first, second));
        // Each section gives one header row followed by its links, so 2 sections holding 3 links
        // give 5 rows.
        String[] rows = new String[adapter.getCount()];
        for (int i = 0; i < rows.length; i++) {
            // Headers are the rows the adapter reports as disabled; with no convertView the
            // adapter must build a fresh view for each row.
            rows[i] = ((TextView) adapter.getView(i, null, null)).getText() + (adapter.isEnabled(i) ? "" : " (header)");
        }
        assertEquals("[First section (header), First link, Second link, Second section (header), Third link]",
                Arrays.toString(rows));
        // Position 4 is the third link: header, two links, header, then it.
        assertEquals("Third link", ((Link) adapter.getItem(4)).getTitle());

        // A list two rows high, scrolled back and forth, hands each row a view of its own layout.
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        list.setAdapter(adapter);
        // Jumping between headers and links makes the list offer views built for one kind of row
        // back to the other kind, if the adapter let them mix.
        for (int position : new int[] { 0, 3, 1, 4, 2, 0 }) {
            list.setSelection(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 320, 60);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView row = (TextView) list.getChildAt(i);
                // Headers are expected at 20sp and links at 16sp; multiplying by scaledDensity
                // gives pixels, the unit getTextSize returns.
                float size = adapter.isEnabled(list.getFirstVisiblePosition() + i) ? 16 : 20;
                assertEquals(row.getText().toString(), size * row.getResources().getDisplayMetrics().scaledDensity,
                        row.getTextSize(), 0.01);
            }
        }
    }

    private static String label(TabHost tabs, int index) {
        return ((TextView) tabs.getTabWidget().getChildTabViewAt(index).findViewById(R.id.tab_label)).getText().toString();
    }

    private static View indicator(TabHost tabs, int index) {
        return tabs.getTabWidget().getChildTabViewAt(index).findViewById(R.id.tab_selection_indicator);
    }

    private static String html(MainActivity activity, int id) {
        // Reads the data string most recently passed to loadDataWithBaseURL, as Robolectric
        // records it.
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }
}
