/*
 * Holds one downloadable document built from a content cursor row. It maps the document to a PDF
 * file in the public Downloads directory and uses DocumentPrefs to keep the downloaded version
 * under the same filename. exists, isNew, saveVersion and delete all compare or change that stored
 * version, so the file and its preference entry are kept in step.
 */
package com.privotix.asaps.document;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.privotix.asaps.Downloadable;

import java.io.File;

public class Document implements Downloadable {

	private String title;

	private String description;

	private String url;

	private String imageUrl;

	private int version;

	/**
	 * Reads the columns title, subtitle_it, url, img_url_300 and version from the cursor's current
	 * row. The caller must position the cursor first.
	 */
	public static Document from(Cursor cursor) {
		Document document = new Document();

		int titleIndex = cursor.getColumnIndex("title");
		document.setTitle(cursor.getString(titleIndex));

		int subtitleIndex = cursor.getColumnIndex("subtitle_it");
		document.setDescription(cursor.getString(subtitleIndex));

		int urlIndex = cursor.getColumnIndex("url");
		document.setUrl(cursor.getString(urlIndex));

		int imageUrlIndex = cursor.getColumnIndex("img_url_300");
		document.setImageUrl(cursor.getString(imageUrlIndex));

		int versionIndex = cursor.getColumnIndex("version");
		document.setVersion(cursor.getInt(versionIndex));

		return document;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public String getFilename() {
		// The substring starts at the last slash, so the result keeps the leading slash. For
		// example, ".../files/guide" gives "/guide.pdf", and ".../a.pdf" stays "/a.pdf". Documents
		// whose urls end in the same segment share one file and one stored version.
		String filename = url.substring(url.lastIndexOf('/'));
		if (!filename.endsWith(".pdf")) {
			filename += ".pdf";
		}

		return filename;
	}

	public File getFile(Context context) {
		File externalStoragePublicDirectory = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		return new File(externalStoragePublicDirectory, getFilename());
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public boolean exists(Context context) {
		/* Also compare the stored version */
		return getFile(context).exists() && version == DocumentPrefs.getVersion(context,
				getFilename());
	}

	public boolean isNew(Context context) {
		// An unknown filename reads as -1, so any document with a version of 0 or more counts as
		// new until saveVersion runs. For example, version 3 against a stored 2 gives true.
		return version > DocumentPrefs.getVersion(context,
				getFilename());
	}

	public void saveVersion(Context context) {
		DocumentPrefs.saveVersion(context, getFilename(), getVersion());
	}

	public void delete(Context context) {
		// Both the file and its stored version are removed, so afterwards exists is false and
		// isNew is true for any version of 0 or more.
		getFile(context).delete();
		DocumentPrefs.removeVersion(context, getFilename());
	}
}
