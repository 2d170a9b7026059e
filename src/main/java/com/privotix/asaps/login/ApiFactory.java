/*
 * Supplies the login API implementation, a new Api on each call.
 */
package com.privotix.asaps.login;

import com.privotix.malebranche.api.LoginApi;

public class ApiFactory implements com.privotix.malebranche.api.ApiFactory {

    @Override
    public LoginApi newLoginApi() {
        return new Api();
    }
}
