/*
 * Creates login APIs and names the bundle key holding error codes.
 */
package com.privotix.malebranche.api;

public interface ApiFactory {

    String ERROR_CODE = "errorCode";

    LoginApi newLoginApi();

}
