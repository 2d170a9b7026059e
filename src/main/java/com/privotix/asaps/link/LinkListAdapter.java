/*
 * Flattens sections into one list in which each section's title row is followed by its links. The
 * constructor fixes every header position and gathers all links in order. getCount,
 * getItemViewType, isEnabled and getView test a position against those headers, and getItem maps a
 * link position back to its index by counting the headers before it.
 */
package com.privotix.asaps.link;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privotix.asaps.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Deprecated
public class LinkListAdapter extends ArrayAdapter<Object> {

	private static final int VIEW_TYPE_COUNT = 2;

	public static LinkListAdapter newInstance(Context context,
			List<Section> sections) {
		List<Object> objects = new ArrayList<Object>(sections.size());
		objects.addAll(sections);
		return new LinkListAdapter(context, objects);
	}

	private LayoutInflater inflater;
	/**
	 * The set answers header membership in constant time. The list keeps the same positions
	 * sorted, since a HashSet has no order and getItem's loop stops at the first header not above
	 * the row.
	 */
	private Set<Integer> headerPositionSet;
	private List<Integer> headerPositionList;
	private SparseArray<String> headerTexts;
	private List<Link> links;

	/**
	 * Every element must be a Section; the cast below throws ClassCastException otherwise.
	 */
	public LinkListAdapter(Context context, List<Object> objects) {
		super(context, 0, objects);
		inflater = LayoutInflater.from(context);

		headerPositionSet = new HashSet<Integer>();
		headerTexts = new SparseArray<String>();
		links = new ArrayList<Link>();
		int numberOfSections = objects.size();
		for (int i = 0; i < numberOfSections; i++) {
			Section section = (Section) objects.get(i);
			// Header i sits after i earlier headers and all earlier links: sections of 2 and 3
			// links put headers at 0 and 3 and links at 1, 2, 4, 5, 6, and getCount gives 7. A
			// section with no links makes the next header follow at once.
			int headerPosition = i + links.size();
			headerPositionSet.add(headerPosition);
			headerTexts.put(headerPosition, section.getTitle());
			links.addAll(section.getLinks());
		}

		headerPositionList = new ArrayList<Integer>(headerPositionSet);
		Collections.sort(headerPositionList);
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Header rows and link rows come from their own layouts, and are recycled apart.
		return headerPositionSet.contains(position) ? 1 : 0;
	}

	@Override
	public int getCount() {
		return headerPositionList.size() + links.size();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Header rows are disabled, so the list asks isEnabled for each row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !headerPositionSet.contains(position);
	}

	@Override
	public Object getItem(int position) {
		if (!headerPositionSet.contains(position)) {
			// determine the position of the real item
			int itemPosition = position;
			// Subtracts one per header above the row: position 4 in that example has headers 0 and
			// 3 above, so it maps to links index 2, the first link of the second section.
			for (int headerPosition : headerPositionList) {
				if (headerPosition < position) {
					itemPosition--;
				} else {
					break;
				}
			}
			return links.get(itemPosition);
		}
		return headerTexts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view;
		if (headerPositionSet.contains(position)) {
			// The list hands back only a view of this row's type.
			if (convertView == null || !(convertView instanceof TextView)) {
				view = (TextView) inflater.inflate(R.layout.section_item, null);
			} else {
				view = (TextView) convertView;
			}
			view.setText(headerTexts.get(position));
		} else {
			if (convertView == null || !(convertView instanceof TextView)) {
				view = (TextView) inflater.inflate(R.layout.link_item, null);
			} else {
				view = (TextView) convertView;
			}
			Link link = (Link) getItem(position);
			view.setText(link.getTitle());
		}
		return view;
	}

}
