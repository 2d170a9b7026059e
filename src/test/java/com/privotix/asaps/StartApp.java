/*
 * Runs the whole app by hand and asserts nothing beyond a launched activity: it starts a sign-in
 * server and a content server from system properties, routes traffic through the sign-in server,
 * launches the app, and prints every text on the screen it reaches. Both servers are stopped in
 * the finally block, whether or not launching fails.
 */
package com.privotix.asaps;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubs.ContentServer;
import stubs.SignInServer;

/**
 * The start, outside the default test run: starts the stand-ins (content on -Ddata, sign-in on
 * -Daccounts with -DdeviceLimit), launches MainActivity on Robolectric, lets the splash run its
 * time, and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // An unset accounts property becomes an empty path, which is not a regular file, so a
        // fresh empty temporary accounts file is used instead.
        Path accounts = Paths.get(System.getProperty("accounts", ""));
        if (!Files.isRegularFile(accounts)) {
            accounts = Files.createTempFile("accounts", ".txt");
        }
        // Integer.getInteger falls back to 2 when deviceLimit is absent or not a number.
        SignInServer signIn = new SignInServer(accounts, Integer.getInteger("deviceLimit", 2), 0);
        ContentServer content = new ContentServer(Paths.get(System.getProperty("data", "stubs/sample-data.json")));
        signIn.useAsProxy();
        try {
            Activity activity = App.launch().get();
            assertNotNull(activity);
            System.out.println("The screen shows:");
            for (String text : App.screen(activity.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        } finally {
            content.stop();
            signIn.stop();
        }
    }
}
