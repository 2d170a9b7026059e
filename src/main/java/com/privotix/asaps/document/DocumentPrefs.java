/*
 * Keeps the downloaded version of each document in a private SharedPreferences file, keyed by
 * filename; -1 means no version is stored.
 */
package com.privotix.asaps.document;

import android.content.Context;
import android.content.SharedPreferences;

public class DocumentPrefs {

	private static final String DOCUMENT_PREFS = "document.prefs";

	public static int getVersion(Context context, String filename) {
		SharedPreferences sp = context.getSharedPreferences(DOCUMENT_PREFS,
				Context.MODE_PRIVATE);
		/* Return -1 as "not downloaded" */
		return sp.getInt(filename, -1);
	}

	public static void removeVersion(Context context, String filename) {
		SharedPreferences sp = context.getSharedPreferences(DOCUMENT_PREFS,
				Context.MODE_PRIVATE);
		// commit writes the change synchronously, so the next read sees the removal.
		sp.edit().remove(filename).commit();
	}

	public static void saveVersion(Context context, String filename, int version) {
		SharedPreferences sp = context.getSharedPreferences(DOCUMENT_PREFS,
				Context.MODE_PRIVATE);
		// The new version overwrites any earlier one for the same filename.
		sp.edit().putInt(filename, version).commit();
	}
}
