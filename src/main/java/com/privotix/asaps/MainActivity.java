/*
 * Runs the app's single-activity flow: a splash screen, then either a login form or an automatic
 * login with stored credentials, then a dashboard that opens document lists and a link list.
 * Screen changes go through a StateMachine of State values. Pushing a state runs a handler that
 * adds or attaches fragments, and popping it (from back presses, login results or logout) runs the
 * handler that removes them. Login outcomes are routed by the current state. Download progress is
 * relayed between a headless status fragment and the fragment tag that asked for it.
 */
package com.privotix.asaps;

import android.app.DownloadManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.privotix.asaps.document.DocumentListFragment;
import com.privotix.asaps.document.UpdateDownloadStatusFragment;
import com.privotix.asaps.link.LinkHtmlListFragment;
import com.privotix.asaps.login.Api;
import com.privotix.asaps.login.ApiFactory;
import com.privotix.asaps.login.UserPrefs;
import com.privotix.caronte.DataManagerFragment;
import com.privotix.malebranche.fsm.StateMachine;
import com.privotix.malebranche.login.LoginHandler;
import com.privotix.malebranche.login.LoginTaskFragment;
import com.privotix.malebranche.login.OnLoginActionListener;
import com.privotix.malebranche.ui.AlertDialogFragment;
import com.privotix.malebranche.ui.DialogManager;
import com.privotix.malebranche.ui.LoginFragment;
import com.privotix.malebranche.ui.ProgressDialogFragment;
import com.privotix.malebranche.ui.navigation.NavigationItem;
import com.privotix.malebranche.ui.navigation.OnNavigationActionListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the listener for every implemented interface. Most callbacks end by pushing or popping
 * stateMachine, or by changing fragments looked up by tag in the support FragmentManager.
 */
public class MainActivity extends FragmentActivity implements com.privotix.malebranche.ui.SplashFragment.OnSplashActionListener, OnLoginActionListener,
        OnNavigationActionListener<State>, DataManagerFragment.DataManagerCallback, DownloadStatusManager, DialogManager {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Bundle keys that onSaveInstanceState writes and onCreate reads back on re-creation. The two
     * visibility keys hold the ints returned by View.getVisibility.
     */
    private static final String STATE_SPLASH_DISMISSED = "splashDismissed";
    private static final String STATE_HEADER_VISIBILITY = "headerVisibility";
    private static final String STATE_LOGOUT_BUTTON_VISIBILITY = "logoutButtonVisibility";

    /**
     * Built in initStateMachine before any push or restore in onCreate. Its stack decides which
     * screen is showing and what the back button does.
     */
    private StateMachine<State> stateMachine;

    /**
     * Set once the splash reports dismissal. logout reads it to decide whether to show the login
     * form itself.
     */
    private boolean splashDismissed;

    private View header;
    private View logoutButton;
    /**
     * Receives login outcomes as messages from onLoginCompleted. Its listener is attached in
     * onResume and cleared in onDestroy.
     */
    private LoginHandler loginHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // views
        header = findViewById(R.id.header);
        logoutButton = findViewById(R.id.logout_button);
        // onStateFirstLoginPushed leaves the logout button as it is, so it must be hidden here.
        // Only onStateDashboardPushed makes it visible again.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutButton.setVisibility(View.GONE);
                logout();
            }
        });

        // Must run before the restore or push below, because both act on stateMachine.
        initStateMachine();

        if (savedInstanceState == null) {
            /*
             * First creation.
             */

            // hide toolbar
            header.setVisibility(View.GONE);

            // show splash screen
            showSplashScreen();

            // add useful initial fragments to fragment manager
            final FragmentManager fm = getSupportFragmentManager();
            // The data manager and download-status fragments have no container and are added only
            // on first creation. On re-creation the FragmentManager brings them back under their
            // tags, so adding them again would create duplicates.
            fm
                    .beginTransaction()
                    .add(DataManagerFragment.newInstance(), DataManagerFragment.TAG)
                    .add(UpdateDownloadStatusFragment.newInstance(), UpdateDownloadStatusFragment.TAG)
                    .commit();
            // check if user is already logged
            if (UserPrefs.isLogged(this)) {
                // schedule automatic login
                Bundle loginData = UserPrefs.getCredentials(MainActivity.this);
                // Pushing LOGIN from START starts the background login while the splash is still
                // showing. onSplashDismiss later checks whether LOGIN is still current to choose
                // between a progress dialog and the dashboard.
                stateMachine.push(State.LOGIN, loginData);
            }
        } else {
            /*
             * Re-creation.
             */

            // restore state machine
            stateMachine.restore(savedInstanceState);

            // setup status
            splashDismissed = savedInstanceState.getBoolean(STATE_SPLASH_DISMISSED);
            // Restores the exact visibilities saved in onSaveInstanceState, so a rotation while on
            // the login form keeps the logout button hidden.
            header.setVisibility(savedInstanceState.getInt(STATE_HEADER_VISIBILITY));
            logoutButton.setVisibility(savedInstanceState.getInt(STATE_LOGOUT_BUTTON_VISIBILITY));
        }

        // A new handler is made on every creation, after either branch. This is safe only because
        // nothing in onCreate uses it before onResume attaches the listener.
        loginHandler = new LoginHandler();
    }

    /**
     * Each screen has two registrations. The one naming a source and a target state runs the
     * screen's Pushed handler, and the one naming only the screen's state runs its Popped handler.
     * LOGIN, FIRST_LOGIN and DASHBOARD are entered from START, while HANDBOOKS, MAGAZINES and
     * LINKS are entered only from DASHBOARD. Adapters that need the transition's Bundle override
     * execute(Bundle), and the rest override execute().
     */
    private void initStateMachine() {
        stateMachine = new StateMachine<>(State.class);
        // LOGIN transitions
        stateMachine.register(new StateMachine.TransitionAdapter() {
                @Override
                public void execute(Bundle params) {
                    onStateLoginPushed(params);
                }
            }, State.START, State.LOGIN);
        stateMachine.register(new StateMachine.TransitionAdapter() {
                @Override
                public void execute(Bundle params) {
                    onStateLoginPopped(params);
                }
            },
            State.LOGIN);

        // FIRST_LOGIN transitions
        stateMachine.register(new StateMachine.TransitionAdapter() {
                @Override
                public void execute() {
                    onStateFirstLoginPushed();
                }
            },
            State.START, State.FIRST_LOGIN);
        stateMachine.register(new StateMachine.TransitionAdapter() {
                @Override
                public void execute(Bundle params) {
                    onStateFirstLoginPopped(params);
                }
            },
            State.FIRST_LOGIN);

        // DASHBOARD transitions
        stateMachine.register(new StateMachine.TransitionAdapter() {
                @Override
                public void execute() {
                    onStateDashboardPushed();
                }
            },
            State.START, State.DASHBOARD);
        stateMachine.register(new StateMachine.TransitionAdapter() {
                @Override
                public void execute() {
                    onStateDashboardPopped();
                }
            },
            State.DASHBOARD);

        // HANDBOOKS transitions
        stateMachine.register(new StateMachine.TransitionAdapter() {
                // HANDBOOKS and MAGAZINES share the same handlers and differ only in the two URLs
                // passed in. Both use DocumentListFragment.TAG, so only one document list exists
                // at a time.
                @Override
                public void execute() {
                    onStateDocumentPushed(Constants.HANDBOOK_ROOT_URL, Constants.HANDBOOK_DOCUMENT_URL);
                }
            }, State.DASHBOARD, State.HANDBOOKS);
        stateMachine.register(new StateMachine.TransitionAdapter() {
                @Override
                public void execute() {
                    onStateDocumentPopped();
                }
            },
            State.HANDBOOKS);

        // MAGAZINES transitions
        stateMachine.register(new StateMachine.TransitionAdapter() {
                @Override
                public void execute() {
                    onStateDocumentPushed(Constants.MAGAZINE_ROOT_URL, Constants.MAGAZINE_DOCUMENT_URL);
                }
            }, State.DASHBOARD, State.MAGAZINES);
        stateMachine.register(new StateMachine.TransitionAdapter() {
                @Override
                public void execute() {
                    onStateDocumentPopped();
                }
            },
            State.MAGAZINES);

        // LINKS transitions
        stateMachine.register(new StateMachine.TransitionAdapter() {
                @Override
                public void execute() {
                    onStateLinksPushed();
                }
            }, State.DASHBOARD, State.LINKS);
        stateMachine.register(new StateMachine.TransitionAdapter() {
                @Override
                public void execute() {
                    onStateLinksPopped();
                }
            },
            State.LINKS);
    }

    /**
     * Adds a headless LoginTaskFragment that carries the credentials. onLoginRequested also calls
     * this directly without a push, so a login started from the form runs while the state stays
     * FIRST_LOGIN.
     */
    private void onStateLoginPushed(Bundle loginData) {
        LoginTaskFragment loginTaskFragment = LoginTaskFragment.newInstance(loginData);
        loginTaskFragment.setApiFactory(new ApiFactory());

        getSupportFragmentManager()
                .beginTransaction()
                .add(loginTaskFragment, LoginTaskFragment.TAG)
                .commit();
    }

    /**
     * Runs with the Bundle that onLoginFailure passes to pop. A missing error code, or a generic
     * or network error, still lets the stored session in. For example, if a network error arrives
     * while the splash is showing, nothing is pushed here; LOGIN is then no longer current, so
     * onSplashDismiss pushes DASHBOARD itself. Any other code counts as a refusal from the server:
     * a message is shown and logout runs.
     */
    private void onStateLoginPopped(Bundle loginResult) {
        if (!loginResult.containsKey(ApiFactory.ERROR_CODE) ||
                loginResult.getInt(ApiFactory.ERROR_CODE) == Api.GENERIC_ERROR ||
                loginResult.getInt(ApiFactory.ERROR_CODE) == Api.NETWORK_ERROR) {
            // no blocking login error (e.g. network is not available)

            // dismiss dialog if splash has already been dismissed
            if (getSupportFragmentManager().findFragmentByTag(SplashFragment.TAG) == null) {
                dismissProgressDialog();
                stateMachine.push(State.DASHBOARD);
            }
        } else {  // server error
            // login failed, show error dialog and logout
            int loginErrorCode = loginResult.getInt(ApiFactory.ERROR_CODE);
            switch (loginErrorCode) {
                case Api.USER_NOT_ENABLED_ERROR:
                    showAlertDialog(getString(R.string.user_not_enabled));
                    break;

                case Api.USER_DID_NOT_RENEW_ERROR:
                    showAlertDialog(getString(R.string.user_did_not_renew));
                    break;

                case Api.USER_NOT_FOUND_ERROR:
                    showAlertDialog(getString(R.string.user_not_found));
                    break;

                // Too many devices gets the support email dialog instead of a plain alert, here
                // and in onLoginFailure.
                case Api.MAX_NUMBER_OF_DEVICES_EXCEEDED_ERROR:
                    showEmailDialog();
                    break;

                default:
                    // Unknown codes only log a warning, but they still fall through to logout
                    // below.
                    Log.w(TAG, "Unknown login error code: " + loginErrorCode);
                    break;
            }

            logout();
        }

        // The task fragment logs in again at every start, so it goes whatever the outcome.
        removeFragment(LoginTaskFragment.TAG);
    }

    /**
     * Shows the header and fades the LoginFragment into the main container. The logout button is
     * left untouched.
     */
    private void onStateFirstLoginPushed() {
        header.setVisibility(View.VISIBLE);

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, -1)
                .add(R.id.main_fragment_container, new LoginFragment(), LoginFragment.TAG)
                .commit();
    }

    /**
     * Reached when onLoginSuccess pops FIRST_LOGIN. The dashboard is pushed first, then the login
     * task and the form are removed, with the form fading out.
     */
    private void onStateFirstLoginPopped(Bundle loginResult) {
        // show dashboard
        stateMachine.push(State.DASHBOARD);
        removeFragment(LoginTaskFragment.TAG);
        removeFragment(LoginFragment.TAG, android.R.anim.fade_out);
    }

    private void onStateDashboardPushed() {
        header.setVisibility(View.VISIBLE);
        logoutButton.setVisibility(View.VISIBLE);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.main_fragment_container, DashboardFragment.newInstance(), DashboardFragment.TAG)
                .commit();
    }

    private void onStateDashboardPopped() {
        // Runs any pending commits first, so a DashboardFragment added in a not-yet-executed
        // transaction can be found by tag. Otherwise findFragmentByTag would return null and
        // removeFragment would do nothing.
        getSupportFragmentManager().executePendingTransactions();
        removeFragment(DashboardFragment.TAG);
    }

    /**
     * Detaches the dashboard rather than removing it, in the same transaction that adds the list.
     * The dashboard instance therefore stays in the FragmentManager under its tag, and
     * onStateDocumentPopped can attach it again. If no dashboard is found, only the list is added.
     */
    private void onStateDocumentPushed(String rootUrl, String documentUrl) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // detach DashboardFragment
        Fragment dashboardFragment = fragmentManager.findFragmentByTag(DashboardFragment.TAG);
        if (dashboardFragment != null) {
            transaction.detach(dashboardFragment);
        }

        transaction
                .add(R.id.main_fragment_container, DocumentListFragment.newInstance(rootUrl, documentUrl), DocumentListFragment.TAG)
                .commit();
    }

    /**
     * Reverses onStateDocumentPushed in one commit: the list is removed and the detached
     * dashboard, if present, is attached so its view is rebuilt.
     */
    private void onStateDocumentPopped() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.remove(fragmentManager.findFragmentByTag(DocumentListFragment.TAG));

        Fragment dashboardFragment = fragmentManager.findFragmentByTag(DashboardFragment.TAG);
        if (dashboardFragment != null) {
            transaction.attach(dashboardFragment);
        }

        transaction.commit();
    }

    /**
     * Uses the same detach-and-add pattern as onStateDocumentPushed, with LinkHtmlListFragment as
     * the new screen.
     */
    private void onStateLinksPushed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // detach DashboardFragment
        Fragment dashboardFragment = fragmentManager.findFragmentByTag(DashboardFragment.TAG);
        if (dashboardFragment != null) {
            transaction.detach(dashboardFragment);
        }

        transaction.add(R.id.main_fragment_container, new LinkHtmlListFragment(), LinkHtmlListFragment.TAG).commit();
    }

    /**
     * Mirrors onStateLinksPushed: removes the link list and re-attaches the dashboard in a single
     * commit.
     */
    private void onStateLinksPopped() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // remove LinkHtmlListFragment
        transaction.remove(fragmentManager.findFragmentByTag(LinkHtmlListFragment.TAG));

        // re-attach DashboardFragment
        Fragment dashboardFragment = fragmentManager.findFragmentByTag(DashboardFragment.TAG);
        if (dashboardFragment != null) {
            transaction.attach(dashboardFragment);
        }

        transaction.commit();
    }

    /**
     * The splash uses its own container, separate from main_fragment_container where the state
     * handlers put screens, so the two do not replace each other.
     */
    private void showSplashScreen() {
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.splash_fragment_container, SplashFragment.newInstance(), SplashFragment.TAG)
                .commit();
    }

    /**
     * Three cases. With no stored login, FIRST_LOGIN is pushed. With a stored login whose LOGIN
     * state is still current, a progress dialog shows until onStateLoginPopped dismisses it and
     * pushes DASHBOARD. With a stored login whose login has already finished, DASHBOARD is pushed
     * here.
     */
    @Override
    public void onSplashDismiss() {
        header.setVisibility(View.VISIBLE);
        if (!UserPrefs.isLogged(MainActivity.this)) {
            stateMachine.push(State.FIRST_LOGIN);
        } else {
            if (stateMachine.isCurrentState(State.LOGIN)) {
                showProgressDialog(R.string.verifying_credentials);
            } else {
                stateMachine.push(State.DASHBOARD);
            }
        }
        removeFragment(SplashFragment.TAG);
        // From now on, logout pushes FIRST_LOGIN itself instead of leaving the choice to this
        // method.
        splashDismissed = true;
    }

    @Override
    public void onNavigationItemSelected(NavigationItem<State> item) {
        stateMachine.push(item.getState());
    }

    @Override
    public void onUpdateFinished() {
        Log.d(TAG, "Data update finished!");
    }

    @Override
    public void addDownload(long downloadId, String url, String targetFragmentTag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(UpdateDownloadStatusFragment.TAG);
        if (fragment != null) {
            ((UpdateDownloadStatusFragment) fragment).addDownload(downloadId, url, targetFragmentTag);
        }
    }

    @Override
    public void updateDownloadStatus(String url, Bundle downloadData, String targetFragmentTag) {
        // get download percentage
        int downloadPercentage = downloadData.getInt(Constants.Download.PERCENTAGE);

        // update download status to target fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(targetFragmentTag);
        if (fragment != null) {
            ((DownloadableItemListManager) fragment).updateDownloadStatus(url, downloadPercentage);
        }

        // Failure is signalled through the same percentage field, using the DOWNLOAD_FAILED value;
        // the reason is read only in that case.
        if (downloadPercentage == Constants.DOWNLOAD_FAILED) {
            // this download has ended with failure
            final int failureReason = downloadData.getInt(Constants.Download.FAILURE_REASON);
            // Groups DownloadManager reasons into storage, server and space problems. Any other
            // reason, including ERROR_UNKNOWN, gets the generic message.
            switch (failureReason) {
                case DownloadManager.ERROR_FILE_ERROR:
                case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                    Toast.makeText(MainActivity.this, R.string.file_error, Toast.LENGTH_SHORT).show();
                    break;

                case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                case DownloadManager.ERROR_HTTP_DATA_ERROR:
                case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                case DownloadManager.ERROR_CANNOT_RESUME:
                    Toast.makeText(MainActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                    break;

                case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                    Toast.makeText(MainActivity.this, R.string.insufficient_space, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    Toast.makeText(MainActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
                    break;
            }
            Log.e(TAG, "Download failed with reason: " + failureReason);
        }
    }

    @Override
    public Map<String, Integer> getDownloadStatus(String targetFragmentTag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(UpdateDownloadStatusFragment.TAG);
        return (fragment != null) ?
                ((UpdateDownloadStatusFragment) fragment).getDownloadStatus(targetFragmentTag) :
                new HashMap<String, Integer>();
    }

    @Override
    public void onBackPressed() {
        // When the machine has nothing left to pop, the default back action runs and the activity
        // finishes.
        if (!stateMachine.canPop()) {
            // exit
            super.onBackPressed();
        } else {
            // unwind the stack
            stateMachine.pop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is re-attached on every resume because onDestroy clears it.
        loginHandler.setOnLoginActionListener(this);
        loginHandler.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        loginHandler.pause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // state machine
        stateMachine.save(outState);

        // setup status
        outState.putBoolean(STATE_SPLASH_DISMISSED, splashDismissed);
        outState.putInt(STATE_HEADER_VISIBILITY, header.getVisibility());
        outState.putInt(STATE_LOGOUT_BUTTON_VISIBILITY, logoutButton.getVisibility());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        loginHandler.setOnLoginActionListener(null);
    }

    /**
     * Does nothing when the tag is not found or the fragment is not added, so handlers can call it
     * whether or not, for example, the login task is still there.
     */
    private void removeFragment(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && fragment.isAdded()) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Same as the overload above, but plays resAnimId as the exit animation of the removed
     * fragment.
     */
    private void removeFragment(String tag, int resAnimId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && fragment.isAdded()) {
            fragmentManager
                    .beginTransaction()
                    .setCustomAnimations(-1, resAnimId)
                    .remove(fragment)
                    .commit();
        }
    }

    @Override
    public void onLoginRequested(Bundle loginData) {
        showProgressDialog(R.string.logging);
        onStateLoginPushed(loginData);
    }

    @Override
    public void onLoginCompleted(int messageId, Bundle loginResult) {
        loginHandler.sendMessage(loginHandler.obtainMessage(messageId, loginResult));
    }

    @Override
    public void onLoginSuccess(Bundle loginResult) {
        dismissProgressDialog();

        // login the user
        UserPrefs.login(MainActivity.this, loginResult);

        stateMachine.pop();
    }

    @Override
    public void onLoginFailure(Bundle loginResult) {
        dismissProgressDialog();

        // In the form path every error code, including a network error, is shown and the task is
        // removed so the form can retry. The automatic LOGIN path instead treats network errors as
        // non-blocking. A result with no error code shows nothing.
        if (stateMachine.isCurrentState(State.FIRST_LOGIN)) {
            if (loginResult.containsKey(ApiFactory.ERROR_CODE)) {
                removeFragment(LoginTaskFragment.TAG);
                switch (loginResult.getInt(ApiFactory.ERROR_CODE)) {
                    case Api.NETWORK_ERROR:
                        showAlertDialog(getString(R.string.network_unavailable));
                        break;

                    case Api.USER_NOT_ENABLED_ERROR:
                        showAlertDialog(getString(R.string.user_not_enabled));
                        break;

                    case Api.USER_DID_NOT_RENEW_ERROR:
                        showAlertDialog(getString(R.string.user_did_not_renew));
                        break;

                    case Api.USER_NOT_FOUND_ERROR:
                        showAlertDialog(getString(R.string.user_not_found));
                        break;

                    case Api.MAX_NUMBER_OF_DEVICES_EXCEEDED_ERROR:
                        showEmailDialog();
                        break;

                    default:
                        showAlertDialog(getString(R.string.generic_error));
                        break;
                }
            }
        }

        // For automatic login, the result is passed with the pop so that onStateLoginPopped can
        // choose between the dashboard and logout.
        if (stateMachine.isCurrentState(State.LOGIN)) {
            stateMachine.pop(loginResult);
        }
    }

    /**
     * Unwinds to START. If the splash is still showing, nothing is pushed here, and
     * onSplashDismiss later picks the next state from UserPrefs.isLogged.
     */
    private void logout() {
        // go back to the start state
        stateMachine.popTo(State.START);

        // if the splash fragment has already been dismissed
        if (splashDismissed)
            stateMachine.push(State.FIRST_LOGIN);

        UserPrefs.logout(MainActivity.this);
    }

    @Override
    public void showAlertDialog(String message) {
        DialogFragment dialog = AlertDialogFragment.newInstance(message);
        dialog.show(getSupportFragmentManager(), AlertDialogFragment.TAG);
    }

    @Override
    public void showProgressDialog(int resMessageId) {
        final FragmentManager fragmentManager = getSupportFragmentManager();

        final Fragment dialog = fragmentManager.findFragmentByTag(ProgressDialogFragment.TAG);
        if (dialog == null) {
            final DialogFragment progressDialog = ProgressDialogFragment.newInstance(resMessageId);
            progressDialog.setCancelable(false);
            progressDialog.show(fragmentManager, ProgressDialogFragment.TAG);
        }
    }

    @Override
    public void dismissProgressDialog() {
        final FragmentManager fragmentManager = getSupportFragmentManager();

        final Fragment dialog = fragmentManager.findFragmentByTag(ProgressDialogFragment.TAG);
        if (dialog != null) {
            final DialogFragment progressDialog = (DialogFragment) dialog;
            progressDialog.dismiss();
        }
    }

    /**
     * Used for MAX_NUMBER_OF_DEVICES_EXCEEDED_ERROR in both the automatic and the form login
     * paths.
     */
    private void showEmailDialog() {
        final DialogFragment dialog = new SupportEmailDialogFragment();
        dialog.show(getSupportFragmentManager(), SupportEmailDialogFragment.TAG);
    }
}
