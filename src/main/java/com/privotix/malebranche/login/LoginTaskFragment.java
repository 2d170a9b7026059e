package com.privotix.malebranche.login;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.privotix.malebranche.api.ApiFactory;
import com.privotix.malebranche.api.LoginApi;
import com.privotix.malebranche.util.Compat;
import com.privotix.malebranche.util.Network;

public class LoginTaskFragment extends Fragment implements LoginTask.LoginCallback {

    public static final String TAG = LoginTaskFragment.class.getSimpleName();

    private ApiFactory apiFactory;
    private LoginTask task;
    private OnLoginActionListener listener = OnLoginActionListener.DUMMY_LISTENER;

    public static LoginTaskFragment newInstance(Bundle loginData) {
        LoginTaskFragment fragment = new LoginTaskFragment();

        Bundle args = new Bundle();
        // Copies into a new Bundle, so later changes to the caller's bundle don't reach the task.
        args.putAll(loginData);

        fragment.setArguments(args);
        // Retaining the instance keeps it across configuration changes.
        fragment.setRetainInstance(true);

        return fragment;
    }

    public void setApiFactory(ApiFactory apiFactory) {
        this.apiFactory = apiFactory;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement OnLoginActionListener, or this throws
        // ClassCastException.
        listener = (OnLoginActionListener) activity;
        // A login that finished before this activity came handed its result to the one before,
        // which is gone, or dropped it while detached: it is asked for again at the next start.
        if (task != null && task.getStatus() == AsyncTask.Status.FINISHED) {
            task = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Bundle loginData = getArguments();

        Activity activity = getActivity();
        // Runs on every start, so a login can be issued again each time. A login still running
        // (the instance is retained across re-creation), or finished with its result waiting in
        // this activity, carries on instead.
        if (task != null) {
            return;
        }
        if (Network.isAvailable(activity)) {
            // If setApiFactory was never called, newLoginApi fails inside the task and the result
            // is GENERIC_ERROR.
            task = new LoginTask(apiFactory, this);
            Compat.executeTask(task, loginData);
        } else {
            // NETWORK_ERROR is written into the arguments Bundle itself, which is reported as the
            // failure result.
            loginData.putInt(ApiFactory.ERROR_CODE, LoginApi.NETWORK_ERROR);
            listener.onLoginCompleted(LoginHandler.LOGIN_FAILURE, loginData);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Results arriving while detached go to the no-op listener and are dropped.
        listener = OnLoginActionListener.DUMMY_LISTENER;
    }

    @Override
    public void onLoginCompleted(Bundle loginResult) {
        // Only the key's presence decides failure, not its value.
        int code = loginResult.containsKey(ApiFactory.ERROR_CODE) ? LoginHandler.LOGIN_FAILURE : LoginHandler.LOGIN_SUCCESS;
        listener.onLoginCompleted(code, loginResult);
    }

}
