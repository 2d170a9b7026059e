/*
 * Keeps the application context in a static field when the application is created, so static code
 * can reach it through getContext from then on.
 */
package com.privotix.asaps;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps its context for code that has none at hand, such as the login API.
 */
public class Asaps extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
