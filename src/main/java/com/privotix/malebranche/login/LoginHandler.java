/*
 * Delivers login outcomes to a listener through a ResumableHandler: each message's what field
 * selects success or failure, and its obj field carries the result bundle.
 */
package com.privotix.malebranche.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.privotix.malebranche.util.ResumableHandler;

@SuppressLint("HandlerLeak")
public class LoginHandler extends ResumableHandler {

    public static final int LOGIN_SUCCESS = 1;
    public static final int LOGIN_FAILURE = 2;

    /**
     * Stays null until set; success and failure messages processed before then do nothing.
     */
    private OnLoginActionListener listener;

    public void setOnLoginActionListener(OnLoginActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean onStoreMessage(Message msg) {
        return true;
    }

    @Override
    protected void processMessage(Message msg) {
        // The cast happens before the switch, so every message, even one with an unknown code,
        // must carry a Bundle or null, or a ClassCastException is thrown.
        Bundle loginResult = (Bundle) msg.obj;
        switch (msg.what) {
            case LOGIN_SUCCESS:
                if (listener != null) {
                    listener.onLoginSuccess(loginResult);
                }
                break;
            case LOGIN_FAILURE:
                if (listener != null) {
                    listener.onLoginFailure(loginResult);
                }
                break;
            // Codes other than the two constants are only logged.
            default:
                Log.w(getClass().getSimpleName(), "Unknown message: " + msg);
                break;
        }
    }

}
