/*
 * Loads a three-level tree from the app's content provider through chained cursor loaders and
 * shows it as a list of sections. The root loader starts in onActivityCreated, and the children
 * column of its row names the sections to fetch. The sections loader then starts one links loader
 * per section row, with ids 0, 1, 2 and so on. The sectionTitles and sections fields are shared
 * between these callbacks, and the adapter is set only once every section slot is filled. The
 * loader id chooses the branch in both onCreateLoader and onLoadFinished.
 */
package com.privotix.asaps.link;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.privotix.asaps.Constants;
import com.privotix.asaps.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment showing the national links, grouped by section.
 */
@Deprecated
public class LinkListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = LinkListFragment.class.getSimpleName();

    /**
     * The URI specifying the root of the links tree.
     */
    private static final String ROOT_URL = "Root/Root$000300";

    /**
     * Path template for one section's links; %s takes the children value read from that section's
     * row.
     */
    private static final String LINK_URL = "NationalLink/%s";

    /**
     * Path template for the sections list; %s takes the children value read from the root row.
     */
    private static final String SECTION_URL = "Section/%s";

    /**
     * Bundle key that carries a children value to onCreateLoader for the sections and links
     * loaders.
     */
    private static final String ARG_CURSOR_LOADER_CHILDREN = "children";

    /**
     * Negative, so it never collides with the links loaders, which are numbered from 0 upward.
     */
    private static final int ROOT_CURSOR_LOADER_ID = -2;

    /**
     * Negative for the same reason as the root id.
     */
    private static final int SECTIONS_CURSOR_LOADER_ID = -1;

    /**
     * The list of links.
     */
    private ListView nationalLinkList;

    /**
     * Section titles by row position; onLinksLoadFinished looks up a title by its loader id.
     */
    private List<String> sectionTitles;

    /**
     * Sections by row position; a null slot marks a section whose links have not arrived yet.
     */
    private List<Section> sections;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.links, container, false);
        nationalLinkList = (ListView) view.findViewById(R.id.national_links);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the chain here because onCreateLoader needs getActivity() and the authority
        // string resource.
        getLoaderManager().initLoader(ROOT_CURSOR_LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader;
        switch (id) {
            case ROOT_CURSOR_LOADER_ID:
                Uri rootUri = Uri.parse("content://"
                        + getString(R.string.authority)
                        + "/"
                        + ROOT_URL);
                loader = new CursorLoader(getActivity(), rootUri, null, null, null, null);
                break;
            case SECTIONS_CURSOR_LOADER_ID:
                // args is never null on this path, because this loader is only started from
                // onRootLoadFinished with a children value.
                String sections = args.getString(ARG_CURSOR_LOADER_CHILDREN);
                Uri sectionsUri = Uri.parse("content://"
                        + getString(R.string.authority)
                        + "/"
                        + String.format(SECTION_URL, sections));
                loader = new CursorLoader(getActivity(), sectionsUri, null, null, null, null);
                break;
            default:
                // Any other id is a section position set in onSectionsLoadFinished, so args holds
                // that section's children value; a value of abc gives the path NationalLink/abc.
                String links = args.getString(ARG_CURSOR_LOADER_CHILDREN);
                Uri linksUri = Uri.parse("content://"
                        + getString(R.string.authority)
                        + "/"
                        + String.format(LINK_URL, links));
                loader = new CursorLoader(getActivity(), linksUri, null, null, null, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Routes by id, matching the branches in onCreateLoader.
        int id = loader.getId();
        switch (id) {
            case ROOT_CURSOR_LOADER_ID:
                onRootLoadFinished(data);
                break;
            case SECTIONS_CURSOR_LOADER_ID:
                onSectionsLoadFinished(data);
                break;
            default:
                onLinksLoadFinished(id, data);
        }
    }

    private void onRootLoadFinished(Cursor data) {
        // Only the first row is read, so the root cursor is expected to have at least one row.
        data.moveToFirst();
        int childrenIdx = data.getColumnIndex(Constants.CHILDREN_COLUMN_NAME);
        String sectionsId = data.getString(childrenIdx);
        // Get the list of sections.
        Bundle args = new Bundle();
        args.putString(ARG_CURSOR_LOADER_CHILDREN, sectionsId);
        // initLoader reuses an existing loader with the same id, so a redelivered root keeps the
        // first sections loader and its args.
        getLoaderManager().initLoader(SECTIONS_CURSOR_LOADER_ID, args, this);
    }

    private void onSectionsLoadFinished(Cursor data) {
        sectionTitles = new ArrayList<String>();
        // Each section's links loader uses the section's position as its id, and fills that place.
        sections = new ArrayList<Section>();
        int id = 0;
        // Each row starts one links loader and takes one slot in both lists, so the indexes stay
        // aligned.
        while (data.moveToNext()) {
            int titleIdx = data.getColumnIndex("title");
            String title = data.getString(titleIdx);
            sectionTitles.add(title);
            // Placeholder that reserves this position until its links arrive.
            sections.add(null);
            int childrenIdx = data.getColumnIndex(Constants.CHILDREN_COLUMN_NAME);
            String children = data.getString(childrenIdx);
            Bundle args = new Bundle();
            args.putString(ARG_CURSOR_LOADER_CHILDREN, children);
            // The id equals the row's index, so the third row gets id 2, which onLoadFinished
            // sends to onLinksLoadFinished.
            getLoaderManager().initLoader(id, args, this);
            // Hack to set the section cursor loader ids.
            id++;
        }
    }

    private void onLinksLoadFinished(int id, Cursor data) {
        // The id is the section's index, so the title comes from the same position; the titles are
        // always filled first, because links loaders only start inside onSectionsLoadFinished.
        Section section = new Section(sectionTitles.get(id));
        Log.d("ASAPS", "<div class=\"section\">" + section.getTitle() + "</div>");
        while (data.moveToNext()) {
            // Each row becomes a Link through Link.from, in cursor order.
            section.addLink(Link.from(data));
        }
        // In its own place, so the sections keep their order, and a loader that delivers again
        // replaces its section.
        sections.set(id, section);
        // With three sections this waits for loaders 0, 1 and 2; after that, each redelivery sets
        // a new adapter.
        if (!sections.contains(null)) {
            nationalLinkList.setAdapter(LinkListAdapter.newInstance(getActivity(), sections));
        }

    }

    /**
     * No cursor is kept in a field, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Do nothing
    }
}
