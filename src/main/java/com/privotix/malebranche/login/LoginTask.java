/*
 * Runs a login call off the main thread and hands the result bundle to a callback on the main
 * thread. doInBackground builds a new LoginApi from the factory on each run and turns any
 * exception into a null result. onPostExecute replaces a null result, whether from an exception or
 * returned by the API, with a bundle holding GENERIC_ERROR under the error-code key, so the
 * callback always gets a non-null bundle.
 */
package com.privotix.malebranche.login;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.privotix.malebranche.api.ApiFactory;
import com.privotix.malebranche.api.LoginApi;
import com.privotix.malebranche.content.User;

public class LoginTask extends AsyncTask<Bundle, Void, Bundle> {

    private static final String TAG = LoginTask.class.getSimpleName();

    private LoginCallback callback;
    private ApiFactory apiFactory;

    public LoginTask(ApiFactory apiFactory, LoginCallback callback) {
        this.apiFactory = apiFactory;
        this.callback = callback;
    }

    @Override
    protected Bundle doInBackground(Bundle... params) {
        // Only the first bundle is read, so at least one must be passed to execute.
        Bundle loginData = params[0];
        Bundle loginResult;
        try {
            LoginApi api = apiFactory.newLoginApi();
            loginResult = api.login(loginData);
        } catch (Exception e) {
            // only the e-mail is logged, never the password
            String email = loginData != null ? loginData.getString(User.EMAIL) : null;
            Log.e(TAG, String.format("An error occurred while logging in with %s", email), e);
            loginResult = null;
        }

        return loginResult;
    }

    @Override
    protected void onPostExecute(Bundle loginResult) {
        if (loginResult == null) {
            loginResult = new Bundle();
            loginResult.putInt(ApiFactory.ERROR_CODE, LoginApi.GENERIC_ERROR);
            callback.onLoginCompleted(loginResult);
        } else {
            callback.onLoginCompleted(loginResult);
        }
    }

    /**
     * Receives the result on the main thread; the bundle is never null.
     */
    interface LoginCallback {
        void onLoginCompleted(Bundle loginResult);
    }

}
