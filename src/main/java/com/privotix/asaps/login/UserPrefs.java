/*
 * Keeps the login email and password in a private SharedPreferences file under the keys email and
 * password. login stores them and logout removes both. isLogged checks that both are present, and
 * getCredentials reads them back as a Bundle, with null for any that is missing.
 */
package com.privotix.asaps.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class UserPrefs {

    private static final String USER_PREFS = "user.prefs";

    public static boolean isLogged(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        String email = sp.getString("email", null);
        String password = sp.getString("password", null);
        // Both values must be set; a stored email without a password counts as logged out.
        return email != null && password != null;
    }

    public static Bundle getCredentials(Context context) {
        Bundle credentials = new Bundle();
        SharedPreferences sp = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        credentials.putString("email", sp.getString("email", null));
        credentials.putString("password", sp.getString("password", null));
        return credentials;
    }

    public static void login(Context context, Bundle params) {
        SharedPreferences sp = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("email", params.getString("email"))
                .putString("password", params.getString("password"))
                .commit();
    }

    public static void logout(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        sp.edit().remove("email").remove("password").commit();
    }


}
