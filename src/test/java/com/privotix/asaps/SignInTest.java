/*
 * Checks the login flows of MainActivity against a SignInServer that is started before each test
 * with three accounts and stopped after it. The flows are a form login, a login that ends while
 * the activity is stopped, empty fields, refusals, the device limit, no network or no server,
 * automatic login with stored credentials, and logout. Results are read from fragments found by
 * tag, from dialog messages through Robolectric shadows, and from UserPrefs. Helpers at the end
 * read the progress and alert messages and close an alert.
 */
package com.privotix.asaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.privotix.asaps.login.UserPrefs;
import com.privotix.malebranche.login.LoginTaskFragment;
import com.privotix.malebranche.ui.AlertDialogFragment;
import com.privotix.malebranche.ui.LoginFragment;
import com.privotix.malebranche.ui.ProgressDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;

import stubs.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private SignInServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        Path accounts = Files.createTempFile("accounts", ".txt");
        // Each account line ends in a different third field, and the tests expect each to lead to
        // its own outcome. The first account logs in, the second gets the not-enabled alert and
        // the third gets the did-not-renew alert.
        Files.write(accounts, ("ok@example.org,secret,utente ha rinnovato\n"
                + "off@example.org,secret,non abilitato\n"
                + "late@example.org,secret,non ha rinnovato\n").getBytes("UTF-8"));
        server = new SignInServer(accounts, 1, 0);
        server.useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loginFromTheFormStoresTheCredentialsAndShowsTheDashboard() {
        // The half-second server delay keeps the login running long enough for the progress
        // message to be read 50 ms after the click.
        server.setDelay(500);
        MainActivity activity = App.launch().get();
        App.login(activity, "ok@example.org", "secret");
        App.run(50);
        assertEquals("Logging in...", progressMessage(activity));

        App.waitFor(() -> App.fragment(activity, DashboardFragment.TAG) != null);
        assertNull(App.fragment(activity, ProgressDialogFragment.TAG));
        assertNull(App.fragment(activity, LoginFragment.TAG));
        assertNull(App.fragment(activity, LoginTaskFragment.TAG));
        assertEquals("ok@example.org", UserPrefs.getCredentials(context).getString("email"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logout_button).getVisibility());
    }

    @Test
    public void aLoginThatEndsWhileTheAppIsAwayIsNotSentAgainOnItsReturn() {
        server.setDelay(300);
        ActivityController<MainActivity> controller = App.launch();
        App.login(controller.get(), "ok@example.org", "secret");
        App.run(50);
        // The activity stops 50 ms into a 300 ms login, so the result arrives while the activity
        // is away. The three-second run covers the whole delay.
        controller.pause().stop();
        App.run(3000);
        controller.restart().resume();
        App.waitFor(() -> App.fragment(controller.get(), DashboardFragment.TAG) != null);
        App.run(1000);
        // A single recorded login shows that the result was delivered on return and the request
        // was not sent again.
        assertEquals(1, server.getLogins());
        assertTrue(UserPrefs.isLogged(context));
    }

    @Test
    public void anEmptyFieldGetsAnErrorAndNothingIsSent() {
        MainActivity activity = App.launch().get();
        App.login(activity, "", "");
        String required = context.getString(R.string.invalid_field_message);
        assertEquals(required, field(activity, R.id.email_text).getError().toString());
        assertEquals(required, field(activity, R.id.password_text).getError().toString());

        // The email error is cleared by hand before the second try, so a null error afterwards
        // proves that a filled field gets no new error.
        field(activity, R.id.email_text).setError(null);
        App.login(activity, "ok@example.org", "");
        assertNull(field(activity, R.id.email_text).getError());
        assertEquals(required, field(activity, R.id.password_text).getError().toString());
        // The 200 ms run would give a started login time to show its task fragment or progress
        // dialog; neither appears.
        App.run(200);
        assertNull(App.fragment(activity, LoginTaskFragment.TAG));
        assertNull(App.fragment(activity, ProgressDialogFragment.TAG));
        assertFalse(UserPrefs.isLogged(context));
    }

    @Test
    public void eachRefusalShowsItsAlertAndTheFormStays() {
        MainActivity activity = App.launch().get();
        // Each row holds an email, a password and the expected alert. A wrong password and an
        // unknown email both give user_not_found.
        String[][] refusals = {
                { "off@example.org", "secret", context.getString(R.string.user_not_enabled) },
                { "late@example.org", "secret", context.getString(R.string.user_did_not_renew) },
                { "ok@example.org", "wrong", context.getString(R.string.user_not_found) },
                { "nobody@example.org", "secret", context.getString(R.string.user_not_found) },
        };
        for (String[] refusal : refusals) {
            // Every login is sent from the same form, so each pass also shows that the form still
            // works after an alert is closed.
            App.login(activity, refusal[0], refusal[1]);
            assertEquals(refusal[2], alertMessage(activity));
            assertNull(App.fragment(activity, ProgressDialogFragment.TAG));
            assertNotNull(App.fragment(activity, LoginFragment.TAG));
            assertFalse(UserPrefs.isLogged(context));
            closeAlert(activity);
        }
    }

    @Test
    public void aDeviceOverTheLimitGetsTheSupportEmailDialog() {
        MainActivity activity = App.launch().get();
        // The first login comes from the device that App.start sets and succeeds. After logout,
        // ANDROID_ID changes, so the next login comes from a second device and is expected to get
        // the support dialog instead of an ordinary alert.
        App.login(activity, "ok@example.org", "secret");
        App.waitFor(() -> App.fragment(activity, DashboardFragment.TAG) != null);
        activity.findViewById(R.id.logout_button).performClick();
        App.run(200);

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
        App.login(activity, "ok@example.org", "secret");
        App.waitFor(() -> App.fragment(activity, SupportEmailDialogFragment.TAG) != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) App.fragment(activity, SupportEmailDialogFragment.TAG)).getDialog();
        assertEquals(context.getString(R.string.max_number_of_devices_exceeded), shadowOf(dialog).getMessage());
        assertFalse(UserPrefs.isLogged(context));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.run(50);
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals(context.getString(R.string.email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));

        // A new refusal brings the dialog back. Cancel dismisses it without starting any activity
        // and leaves the form in place.
        App.login(activity, "ok@example.org", "secret");
        App.waitFor(() -> App.fragment(activity, SupportEmailDialogFragment.TAG) != null);
        dialog = (AlertDialog) ((DialogFragment) App.fragment(activity, SupportEmailDialogFragment.TAG)).getDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        App.run(100);
        assertNull(App.fragment(activity, SupportEmailDialogFragment.TAG));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(App.fragment(activity, LoginFragment.TAG));
    }

    @Test
    public void noNetworkAndAnUnreachableServerGetTheirAlerts() {
        MainActivity activity = App.launch().get();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is saved before it is cleared, so the second half of the test can
        // restore it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        App.login(activity, "ok@example.org", "secret");
        assertEquals(context.getString(R.string.network_unavailable), alertMessage(activity));
        closeAlert(activity);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back but the server stopped, the login fails and gets the generic error
        // alert.
        server.stop();
        App.login(activity, "ok@example.org", "secret");
        assertEquals(context.getString(R.string.generic_error), alertMessage(activity));
        assertFalse(UserPrefs.isLogged(context));
    }

    @Test
    public void automaticLoginVerifiesTheStoredCredentialsThenShowsTheDashboard() {
        App.storeCredentials("ok@example.org", "secret");
        // The three-second delay keeps the automatic login running, so the verifying message can
        // be read and the form checked as absent right after launch.
        server.setDelay(3000);
        MainActivity activity = App.launch().get();
        assertEquals("Verifying credentials...", progressMessage(activity));
        assertNull(App.fragment(activity, LoginFragment.TAG));

        App.waitFor(() -> App.fragment(activity, DashboardFragment.TAG) != null);
        assertNull(App.fragment(activity, ProgressDialogFragment.TAG));
        assertTrue(UserPrefs.isLogged(context));
    }

    @Test
    public void aRefusedAutomaticLoginClearsTheCredentialsAndShowsTheForm() {
        // The stored password is one the server does not accept, so the automatic login is
        // refused.
        App.storeCredentials("ok@example.org", "changed");
        ActivityController<MainActivity> controller = App.launch();
        MainActivity activity = controller.get();
        App.waitFor(() -> App.fragment(activity, LoginFragment.TAG) != null);
        assertEquals(context.getString(R.string.user_not_found), alertMessage(activity));
        closeAlert(activity);
        controller.recreate();
        // The one-second run after recreate gives a repeated login or alert time to appear before
        // the asserts.
        App.run(1000);
        // A rotation does not log in again, nor show the alert again.
        assertNull(App.fragment(controller.get(), AlertDialogFragment.TAG));
        assertNotNull(App.fragment(controller.get(), LoginFragment.TAG));
        assertFalse(UserPrefs.isLogged(context));
    }

    @Test
    public void automaticLoginWithoutNetworkKeepsTheSession() {
        // The password is the same refused one, but with no network the automatic login keeps the
        // stored session and opens the dashboard without an alert.
        App.storeCredentials("ok@example.org", "changed");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = App.launch().get();
        App.waitFor(() -> App.fragment(activity, DashboardFragment.TAG) != null);
        assertTrue(UserPrefs.isLogged(context));
        assertNull(App.fragment(activity, AlertDialogFragment.TAG));
    }

    @Test
    public void logoutShowsTheFormAndClearsTheCredentials() {
        App.storeCredentials("ok@example.org", "secret");
        MainActivity activity = App.launch().get();
        App.waitFor(() -> App.fragment(activity, DashboardFragment.TAG) != null);

        activity.findViewById(R.id.logout_button).performClick();
        App.waitFor(() -> App.fragment(activity, LoginFragment.TAG) != null);
        // The extra 100 ms after the form appears lets the dashboard's removal and the header
        // change finish before they are checked.
        App.run(100);
        assertNull(App.fragment(activity, DashboardFragment.TAG));
        assertEquals(View.GONE, activity.findViewById(R.id.logout_button).getVisibility());
        assertFalse(UserPrefs.isLogged(context));
    }

    private static EditText field(MainActivity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    private static String progressMessage(MainActivity activity) {
        DialogFragment dialog = (DialogFragment) App.fragment(activity, ProgressDialogFragment.TAG);
        // The dialog is a framework ProgressDialog, read through its shadow. This throws if no
        // progress fragment is shown.
        return shadowOf((android.app.ProgressDialog) dialog.getDialog()).getMessage().toString();
    }

    private static String alertMessage(MainActivity activity) {
        // The wait comes first because the alert is added only after the login's result is posted
        // to the main looper.
        App.waitFor(() -> App.fragment(activity, AlertDialogFragment.TAG) != null);
        DialogFragment dialog = (DialogFragment) App.fragment(activity, AlertDialogFragment.TAG);
        return shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString();
    }

    private static void closeAlert(MainActivity activity) {
        // Pressing OK dismisses the alert. The wait lets the fragment's removal finish, so the
        // next login starts with no alert on screen.
        DialogFragment dialog = (DialogFragment) App.fragment(activity, AlertDialogFragment.TAG);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> App.fragment(activity, AlertDialogFragment.TAG) == null);
    }
}
