/*
 * Builds an alert with a write button and a cancel button. Write opens a mail composer with a
 * preset subject, and cancel only dismisses the dialog.
 */
package com.privotix.asaps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Tells the user that the account has too many devices, and offers to write to support.
 */
public class SupportEmailDialogFragment extends DialogFragment {

    public static final String TAG = SupportEmailDialogFragment.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.max_number_of_devices_exceeded)
                .setPositiveButton(R.string.write, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_SENDTO with a bare mailto URI offers only mail apps and leaves
                        // the recipient empty. SignInTest checks the action, the scheme and the
                        // subject.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
