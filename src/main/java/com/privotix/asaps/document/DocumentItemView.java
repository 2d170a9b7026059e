/*
 * Holds one document row whose child views come from the inflated layout. onFinishInflate looks
 * them up once, and the setters then fill them in. The progress bar keeps the visibility the
 * layout gives it until showDownloadStatus or hideDownloadStatus is called, and
 * updateDownloadStatus only moves its value.
 */
package com.privotix.asaps.document;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privotix.asaps.R;
import com.squareup.picasso.Picasso;

/**
 * A document row: cover, title, subtitle, download or open icon, and the download's progress.
 */
public class DocumentItemView extends LinearLayout {

	private ImageView image;
	private TextView title;
	private TextView subtitle;
	private ImageView icon;
	private ProgressBar progressBar;

	public DocumentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The lookups need the children to be inflated already, which is why they run here and not
		// in the constructor. Every setter throws a NullPointerException if it is called before
		// this.
		image = (ImageView) findViewById(R.id.image);
		title = (TextView) findViewById(R.id.title);
		subtitle = (TextView) findViewById(R.id.subtitle);
		icon = (ImageView) findViewById(R.id.icon);
		progressBar = (ProgressBar) findViewById(R.id.percentage_progress_bar);
	}

	/**
	 * Loads the cover at the given URL in the background.
	 */
	public void setImage(String url) {
		Picasso.with(getContext()).load(url).into(image);
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public void setSubtitle(String subtitle) {
		this.subtitle.setText(subtitle);
	}

	public void setIcon(int resId) {
		icon.setImageResource(resId);
	}

	public void showDownloadStatus() {
		progressBar.setVisibility(View.VISIBLE);
	}

	public void hideDownloadStatus() {
		progressBar.setVisibility(View.GONE);
	}

	public void updateDownloadStatus(int percentage) {
		progressBar.setProgress(percentage);
	}
}
