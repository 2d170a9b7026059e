/*
 * Turns a login-data bundle into a result bundle; the negative constants are error codes.
 */
package com.privotix.malebranche.api;

import android.os.Bundle;

import java.io.IOException;

import org.json.JSONException;

public interface LoginApi {

    int GENERIC_ERROR = -1;
    int NETWORK_ERROR = -2;

    Bundle login(Bundle loginData) throws IOException, JSONException;

}
