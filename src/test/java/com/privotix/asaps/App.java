/*
 * Drives the app under Robolectric for the tests. StandIns sets up the sign-in and content servers
 * around each test, start and launch bring up MainActivity, and waitFor and run advance the main
 * looper while real background threads get time to work. The other helpers act on the screen or
 * read the state that tests check. Time passes only through run, so a test must call waitFor or
 * run after any action whose result comes back on the main thread.
 */
package com.privotix.asaps;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.privotix.asaps.login.UserPrefs;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.ContentServer;
import stubs.SignInServer;

/** Plays the device's part for the tests and the launcher: starts the app and runs its time. */
public final class App {

    private App() {
    }

    /** The stand-ins, for each test: the sample content, and sign-in with one account, ok@example.org. */
    public static class StandIns extends ExternalResource {
        public SignInServer signIn;
        public ContentServer content;

        @Override
        protected void before() throws Throwable {
            // The accounts file holds one account per line, with its fields separated by commas.
            Path accounts = Files.createTempFile("accounts", ".txt");
            Files.write(accounts, "ok@example.org,secret,utente ha rinnovato\n".getBytes("UTF-8"));
            signIn = new SignInServer(accounts, 2, 0);
            signIn.useAsProxy();
            content = new ContentServer(Paths.get("stubs/sample-data.json"));
        }

        @Override
        protected void after() {
            content.stop();
            signIn.stop();
        }
    }

    /** Starts MainActivity and waits out the splash. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        // launch returns once the splash fragment has left the fragment manager, so callers see
        // whatever screen replaces it.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(SplashFragment.TAG) == null);
        return controller;
    }

    /** Starts MainActivity as Android does, on a device with an ANDROID_ID. */
    public static ActivityController<MainActivity> start() {
        // Each start resets ANDROID_ID to the same value, so a test that needs another value must
        // set it after start.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper and lets background tasks work until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // The limit is fifteen seconds of wall time, checked before each 50 ms step. A condition
        // that never holds fails the test with "timed out" instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            run(50);
        }
    }

    /** Runs the main looper for the given time, in steps that leave background tasks room. */
    public static void run(long millis) {
        // A duration that is not a multiple of 50 is rounded up: run(120) takes the steps t=0, 50
        // and 100, which is 150 ms of looper time.
        for (long t = 0; t < millis; t += 50) {
            // idleFor moves the looper's clock forward and runs the messages that fall due. The 10
            // ms sleep after it is real time, in which background threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Turns the device to the other orientation: the activity is recreated as Android does it. */
    public static MainActivity rotate(ActivityController<MainActivity> controller) {
        boolean portrait = controller.get().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        RuntimeEnvironment.setQualifiers(portrait ? "+land" : "+port");
        // recreate destroys the activity and builds a new one from the saved state, as a
        // configuration change does. The short run then lets posted work settle.
        controller.recreate();
        run(100);
        return controller.get();
    }

    /** Starts the app logged in as ok@example.org, and waits for the dashboard and the content. */
    public static ActivityController<MainActivity> launchLoggedIn() {
        storeCredentials("ok@example.org", "secret");
        ActivityController<MainActivity> controller = launch();
        // The wait ends only once the dashboard is shown and the provider holds two rows in both
        // the Handbook and the Link tables.
        waitFor(() -> fragment(controller.get(), DashboardFragment.TAG) != null && rows("Handbook") == 2 && rows("Link") == 2);
        return controller;
    }

    /** Stores credentials as a login before this start did. */
    public static void storeCredentials(String email, String password) {
        Bundle credentials = new Bundle();
        credentials.putString("email", email);
        credentials.putString("password", password);
        // After this call the next start goes straight to verifying these credentials instead of
        // showing the form, as SignInTest expects.
        UserPrefs.login(RuntimeEnvironment.getApplication(), credentials);
    }

    /** Fills the login form and presses its button. */
    public static void login(MainActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.email_text)).setText(email);
        ((EditText) activity.findViewById(R.id.password_text)).setText(password);
        // performClick runs the click listener at once, but the login itself finishes only after
        // waitFor or run lets the looper turn.
        activity.findViewById(R.id.login_button).performClick();
    }

    /** The id of the first download enqueued with the device's download manager. */
    public static long firstDownloadId() {
        try (Cursor all = ((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query())) {
            all.moveToFirst();
            return all.getLong(0);
        }
    }

    public static int rows(String table) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.privotix.asaps.provider/" + table), null, null, null, null)) {
            return cursor.getCount();
        }
    }

    public static Fragment fragment(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The texts that the screen shows: visible text views, and the hint of an empty field. */
    public static List<String> screen(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /**
     * Walks the view tree depth first, skips any subtree that is not shown, and adds each
     * non-empty text. An empty EditText adds its hint instead, and a plain TextView with no text
     * adds nothing.
     */
    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so a hidden branch is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() == 0 && view instanceof EditText
                    ? textView.getHint() : textView.getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
