/*
 * Builds a platform progress dialog inside a support dialog fragment; the message is a string
 * resource id stored in the fragment arguments. newInstance is the way to create it, so that
 * onCreateDialog finds that id. The resolved text is shown with a trailing ellipsis.
 */
package com.privotix.malebranche.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

	public static final String TAG = ProgressDialogFragment.class.getSimpleName();
	
	private static final String MESSAGE = "message";
	
	public static ProgressDialogFragment newInstance(final int message) {
		final ProgressDialogFragment instance = new ProgressDialogFragment();
		final Bundle args = new Bundle();
		args.putInt(MESSAGE, message);
		// Arguments are kept by the framework when the fragment is recreated, so the message
		// survives rotation.
		instance.setArguments(args);
		return instance;
	}
	
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		// Without arguments set through newInstance, getArguments() returns null here.
		final int message = getArguments().getInt(MESSAGE);
		dialog.setMessage(getString(message) + "...");
		return dialog;
	}
	
}
