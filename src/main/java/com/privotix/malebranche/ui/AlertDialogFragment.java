/*
 * Shows a message with a single OK button. newInstance stores the message in the fragment
 * arguments rather than in a field, so it is still there when the system recreates the fragment
 * after a rotation.
 */
package com.privotix.malebranche.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.privotix.malebranche.R;

public class AlertDialogFragment extends DialogFragment {

	public static final String TAG = AlertDialogFragment.class.getSimpleName();

	private static final String MESSAGE = "message";

	public static AlertDialogFragment newInstance(final String message) {
		final AlertDialogFragment instance = new AlertDialogFragment();
		final Bundle args = new Bundle();
		args.putString(MESSAGE, message);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(getArguments().getString(MESSAGE))
				.setPositiveButton(R.string.ok, null)
				.create();
	}

}
