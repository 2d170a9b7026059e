/*
 * Reads the email and password from the form when its button is pressed, checks that neither is
 * empty, and passes both in a Bundle to the host activity. The fragment itself keeps and sends
 * nothing; the activity decides what a login does.
 */
package com.privotix.malebranche.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.privotix.malebranche.R;
import com.privotix.malebranche.content.User;
import com.privotix.malebranche.login.OnLoginActionListener;

/**
 * The login form. The host activity must implement OnLoginActionListener, which gets the
 * credentials under the keys of User.
 */
public class LoginFragment extends Fragment {

	public static final String TAG = LoginFragment.class.getSimpleName();

	private EditText emailText;
	private EditText passwordText;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.login, container, false);
		emailText = (EditText) view.findViewById(R.id.email_text);
		passwordText = (EditText) view.findViewById(R.id.password_text);
		view.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				login();
			}
		});
		return view;
	}

	private void login() {
		final String email = emailText.getText().toString();
		final String password = passwordText.getText().toString();
		// An empty field gets an error and nothing is sent.
		final boolean emailValid = validate(emailText, email);
		// Both fields are validated before the combined check, so each empty one gets its error at
		// once, not just the first.
		final boolean passwordValid = validate(passwordText, password);
		if (emailValid && passwordValid) {
			// The cast below throws a ClassCastException if the host activity does not implement
			// OnLoginActionListener.
			final Bundle loginData = new Bundle();
			loginData.putString(User.EMAIL, email);
			loginData.putString(User.PASSWORD, password);
			((OnLoginActionListener) getActivity()).onLoginRequested(loginData);
		}
	}

	private boolean validate(final EditText field, final String value) {
		// TextUtils.isEmpty tests only for zero length, so a value made of spaces passes.
		if (TextUtils.isEmpty(value)) {
			field.setError(getString(R.string.invalid_field_message));
			return false;
		}
		return true;
	}

}
