/*
 * Callbacks for the login flow: a request, a completion with a LoginHandler code, and separate
 * success and failure deliveries.
 */
package com.privotix.malebranche.login;

import android.os.Bundle;

public interface OnLoginActionListener {

    void onLoginRequested(Bundle loginData);
    void onLoginCompleted(int code, Bundle loginResult);
    void onLoginSuccess(Bundle loginResult);
    void onLoginFailure(Bundle loginResult);

    /**
     * A no-op listener held while none is attached, so callers can invoke it without null checks.
     */
    OnLoginActionListener DUMMY_LISTENER = new OnLoginActionListener() {

        @Override
        public void onLoginRequested(Bundle loginData) {
        }

        @Override
        public void onLoginCompleted(int code, Bundle loginResult) {
        }

        @Override
        public void onLoginSuccess(Bundle loginResult) {
        }

        @Override
        public void onLoginFailure(Bundle loginResult) {
        }
    };

}
