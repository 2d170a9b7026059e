/*
 * Shows two tabs, national and foreign links, each as an HTML page in a WebView. onCreateView
 * builds the tabs, hides both web views, and restores the selected tab and the saved scroll
 * offsets into fields. onActivityCreated starts a cursor loader on the provider's Link path, and
 * onLoadFinished routes each row by its title to one web view. showContent fills size
 * placeholders, loads the page and shows the view if its tab is current, first waiting for a
 * layout pass when an offset must be restored.
 */
package com.privotix.asaps.link;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.privotix.asaps.R;

public class LinkHtmlListFragment extends Fragment implements
		TabHost.OnTabChangeListener, LoaderManager.LoaderCallbacks<Cursor> {

	public static final String TAG = LinkHtmlListFragment.class.getSimpleName();
	private static final String LINK_URL = "Link";
	private static final String STATE_NATIONAL_LINKS_SCROLL_POSITION = "nationalLinksScrollPosition";
	private static final String STATE_FOREIGN_LINKS_SCROLL_POSITION = "foreignLinksScrollPosition";
	private static final String STATE_CURRENT_TAB_INDEX = "selectedTabIndex";
	private static final String CHARSET = "UTF-8";
	/**
	 * Row titles that onLoadFinished matches exactly, case included; rows with any other title are
	 * only logged.
	 */
	private static final String NATIONAL_LINK_TITLE = "National";
	private static final String FOREIGN_LINK_TITLE = "Foreign";
	/**
	 * Must match the addTab order in onCreateView: national is added first and gets index 0, and
	 * foreign gets 1.
	 */
	private static final int NATIONAL_LINK_TAB_INDEX = 0;
	private static final int FOREIGN_LINK_TAB_INDEX = 1;

	private TabHost tabHost;
	private WebView nationalLinkList;
	/**
	 * Offset saved across recreation and held here until the page loads, since a WebView cannot
	 * scroll to it before rendering. It stays 0 on first creation, which skips restoration.
	 */
	private int nationalLinkListScrollPosition;
	private WebView foreignLinkList;
	private int foreignLinkListScrollPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.links, container, false);

		tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
		// setup() must run before addTab on a TabHost taken from a layout.
		tabHost.setup();
		// setup national links tab
		TabHost.TabSpec nationalLinkSpec = tabHost
				.newTabSpec("nationalLinks")
				.setIndicator(
						newIndicatorView(inflater,
								getString(R.string.national_links)))
				.setContent(R.id.national_links);
		tabHost.addTab(nationalLinkSpec);
		// setup foreign links tab
		TabHost.TabSpec foreignLinkSpec = tabHost
				.newTabSpec("foreignLinks")
				.setIndicator(
						newIndicatorView(inflater,
								getString(R.string.foreign_links)))
				.setContent(R.id.foreign_links);
		tabHost.addTab(foreignLinkSpec);

		nationalLinkList = (WebView) view.findViewById(R.id.national_links);
		foreignLinkList = (WebView) view.findViewById(R.id.foreign_links);
		setupWebView(nationalLinkList);
		setupWebView(foreignLinkList);

		// Non-null only on recreation; the offsets are only stored here, because neither web view
		// has content yet.
		if (savedInstanceState != null) {
			// restore tab selection index, tab content and scroll position
			// 1. retrieve the data
			int currentTabIndex = savedInstanceState
					.getInt(STATE_CURRENT_TAB_INDEX);
			// 2. restore tab selection
			tabHost.setCurrentTab(currentTabIndex);
			// The cast holds only if the link_list_tab layout inflated by newIndicatorView has a
			// TabIndicatorView root, since the tab widget's children are those indicator views.
			TabIndicatorView currentTabView = (TabIndicatorView) tabHost
					.getTabWidget().getChildTabViewAt(currentTabIndex);
			// The indicator is shown directly, without animation: onTabChanged is registered only
			// afterwards, so setCurrentTab here does not call it.
			currentTabView.setSelectionIndicatorVisibility(View.VISIBLE);
			// 3. save positions of local variables for later restoration
			// when WebView renders content
			nationalLinkListScrollPosition = savedInstanceState
					.getInt(STATE_NATIONAL_LINKS_SCROLL_POSITION);
			foreignLinkListScrollPosition = savedInstanceState
					.getInt(STATE_FOREIGN_LINKS_SCROLL_POSITION);
		} else {
			// set initial tab index
			tabHost.setCurrentTab(NATIONAL_LINK_TAB_INDEX);
			TabIndicatorView currentTabView = (TabIndicatorView) tabHost
					.getTabWidget().getChildTabViewAt(NATIONAL_LINK_TAB_INDEX);
			currentTabView.setSelectionIndicatorVisibility(View.VISIBLE);
		}
		tabHost.setOnTabChangedListener(this);

		return view;
	}

	private View newIndicatorView(LayoutInflater inflater, String title) {
		View view = inflater.inflate(R.layout.link_list_tab, null);
		TextView label = (TextView) view.findViewById(R.id.tab_label);
		label.setText(title);
		return view;
	}

	private void setupWebView(WebView webView) {
		// the web view does not request focus on its own
		webView.getSettings().setNeedInitialFocus(false);
		// set transparent background
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		} else {
			webView.setBackgroundColor(0);
		}
		// Kept invisible until showContent decides the page is ready, so a page not yet scrolled
		// to its restored offset is not shown.
		webView.setVisibility(View.INVISIBLE);
	}

	/**
	 * scrolls WebView to the specified position once it has been laid out
	 * with a height greater than 0. This value refers to
	 * Webview.getScrollY().
	 * 
	 * @param scrollY
	 *            The position to scroll to. For details see Webview.getScrollY()
	 */
	private void restoreListState(final int scrollY, final WebView view) {
		// The listener runs on every layout pass; it scrolls and removes itself on the first pass
		// where the view has height, and stays registered through passes with height 0.
		ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Log.d(TAG, "(" + view.getHeight() + ", " + scrollY
								+ ")");
						if (view.getHeight() > 0) {
							Log.d(TAG, "WebView height: " + view.getHeight());
							view.scrollTo(0, scrollY);

							// The observer is fetched again because the one captured at
							// registration may have died since; removing from a dead observer
							// throws IllegalStateException, hence the isAlive check.
							ViewTreeObserver viewTreeObserver = view
									.getViewTreeObserver();
							if (viewTreeObserver.isAlive()) {
								viewTreeObserver
										.removeGlobalOnLayoutListener(this);
							}
						}
					}
				});
	}

	/**
	 * Loader id 0 with no arguments; forceLoad makes the CursorLoader query again each time the
	 * activity is created, so recreated views get their pages and saved offsets.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// prepare the loader
		// (either re-connect with an existing one or start a new one)
		getLoaderManager().initLoader(0, null, this).forceLoad();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_CURRENT_TAB_INDEX, tabHost.getCurrentTab());
		outState.putInt(STATE_NATIONAL_LINKS_SCROLL_POSITION,
				nationalLinkList.getScrollY());
		outState.putInt(STATE_FOREIGN_LINKS_SCROLL_POSITION,
				foreignLinkList.getScrollY());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.TabHost.OnTabChangeListener#onTabChanged(java.lang.
	 * String)
	 */
	@Override
	public void onTabChanged(String tabId) {
		// The tab is identified by its index from the TabHost, so tabId is not used.
		int currentTabIndex = tabHost.getCurrentTab();

		switch (currentTabIndex) {
		case NATIONAL_LINK_TAB_INDEX:
			// The two cases pass mirrored animation pairs, so the indicators slide one way toward
			// the national tab and the other way toward the foreign tab.
			changeTabSelection(NATIONAL_LINK_TAB_INDEX,
					FOREIGN_LINK_TAB_INDEX, R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case FOREIGN_LINK_TAB_INDEX:
			changeTabSelection(FOREIGN_LINK_TAB_INDEX,
					NATIONAL_LINK_TAB_INDEX, R.anim.slide_in_left,
					R.anim.slide_out_right);
			break;
		default:
			Log.w(TAG, "Unexpected Tab Index: " + currentTabIndex);
		}
	}

	/**
	 * The new tab's indicator is shown at once as it slides in; the old one stays visible through
	 * its slide-out and is hidden only in onAnimationEnd, or it would vanish before the animation
	 * plays.
	 */
	private void changeTabSelection(int currentTabIndex, int otherTabIndex,
			int resAnimCurrentTabId, int resAnimOtherTabId) {
		TabIndicatorView currentTab = (TabIndicatorView) tabHost
				.getTabWidget().getChildTabViewAt(currentTabIndex);
		Animation slideIn = AnimationUtils.loadAnimation(getActivity(),
				resAnimCurrentTabId);
		currentTab.findViewById(R.id.tab_selection_indicator)
				.startAnimation(slideIn);
		currentTab.setSelectionIndicatorVisibility(View.VISIBLE);

		// hide the indicator image after it has performed the animation
		final TabIndicatorView otherTab = (TabIndicatorView) tabHost
				.getTabWidget().getChildTabViewAt(otherTabIndex);
		Animation slideOut = AnimationUtils.loadAnimation(getActivity(),
				resAnimOtherTabId);
		slideOut.setAnimationListener(new Animation.AnimationListener() {
			// empty listener implementation
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// only relevant implementation for the hiding of the indicator
			// content view of the previously selected tab after animation is finished
			@Override
			public void onAnimationEnd(Animation animation) {
				otherTab.setSelectionIndicatorVisibility(View.INVISIBLE);
			}
		});
		otherTab.findViewById(R.id.tab_selection_indicator).startAnimation(
				slideOut);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri linkUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
				+ getString(R.string.authority) + "/" + LINK_URL);
		// Null projection, selection and sort order: all columns of all rows, in the provider's
		// default order.
		return new CursorLoader(getActivity(), linkUri, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The loader owns the cursor, so it is not closed here. A second row with the same title
		// loads its content into the same web view over the first.
		while (data.moveToNext()) {
			int columnIndex;
			columnIndex = data.getColumnIndex("content");
			String content = data.getString(columnIndex);
			columnIndex = data.getColumnIndex("title");
			String title = data.getString(columnIndex);
			if (NATIONAL_LINK_TITLE.equals(title)) {
				showContent(nationalLinkList, content,
						nationalLinkListScrollPosition,
						NATIONAL_LINK_TAB_INDEX);
			} else if (FOREIGN_LINK_TITLE.equals(title)) {
				showContent(foreignLinkList, content,
						foreignLinkListScrollPosition,
						FOREIGN_LINK_TAB_INDEX);
			} else {
				Log.w(TAG, "Unknown title for links list: " + title);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	private void showContent(final WebView webView,
			String content, final int scrollPosition, final int tabIndex) {
		// display the content
		int sectionSize = getResources().getInteger(R.integer.link_section_size);
		int linkSize = getResources().getInteger(R.integer.link_size);
		webView.loadDataWithBaseURL(null,
				content.replaceAll("\\$\\{sectionSize\\}", String.valueOf(sectionSize))
						.replaceAll("\\$\\{linkSize\\}", String.valueOf(linkSize)),
				"text/html", CHARSET, null);
		// An offset of 0 needs no scroll, so the view is shown at once if its tab is current.
		// Otherwise the run waits 400 ms, attaches the layout listener, then requests layout so a
		// pass follows.
		if (scrollPosition > 0) {
			// restore the scroll position without visible flickering
			webView.postDelayed(new Runnable() {
				@Override
				public void run() {
					restoreListState(scrollPosition, webView);
					if (tabHost.getCurrentTab() == tabIndex) {
						webView.requestLayout();
						webView.setVisibility(View.VISIBLE);
					}
				}
			}, 400);
		} else {
			if (tabHost.getCurrentTab() == tabIndex) {
				webView.setVisibility(View.VISIBLE);
			}
		}
	}

}
