/*
 * Bundle keys for a user's e-mail and password in login data.
 */
package com.privotix.malebranche.content;

public interface User {

    String EMAIL = "email";
    String PASSWORD = "password";

}
