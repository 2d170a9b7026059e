/*
 * Maps a database row to a Link that holds only its title. The title is read by column name, so
 * the column order does not matter.
 */
package com.privotix.asaps.link;

import android.database.Cursor;

public class Link {

	private String title;

	/**
	 * Reads the cursor's current row, which must have a "title" column.
	 */
	public static Link from(Cursor cursor) {
		Link link = new Link();
		link.title = cursor.getString(cursor.getColumnIndex("title"));
		return link;
	}

	public String getTitle() {
		return title;
	}
}
