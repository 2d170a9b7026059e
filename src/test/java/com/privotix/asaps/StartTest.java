/*
 * Checks the launch sequence of MainActivity. First the splash is shown and the header hidden;
 * then, no sooner than the configured display time, the splash fragment is removed, the header
 * appears and the login form is shown. The second test leaves and returns to the activity during
 * the splash, and checks that the dismiss animation runs once. Both tests pump the main looper
 * through App.run and App.waitFor until a condition holds.
 */
package com.privotix.asaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.privotix.malebranche.ui.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashShowsForItsTimeThenTheHeaderAndTheLoginForm() {
        // Taken before setup, so the later check that splash_display_milliseconds have passed
        // counts from the launch itself.
        long start = System.currentTimeMillis();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.run(100);
        assertTrue(App.fragment(activity, SplashFragment.TAG).getView().findViewById(R.id.splash).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.header).getVisibility());

        App.waitFor(() -> App.fragment(activity, SplashFragment.TAG) == null);
        int display = activity.getResources().getInteger(R.integer.splash_display_milliseconds);
        assertTrue(System.currentTimeMillis() - start >= display);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.logout_button).getVisibility());
        assertNotNull(App.fragment(activity, LoginFragment.TAG));
        // The login screen shows exactly these texts, in this order, and no dashboard.
        assertEquals(java.util.Arrays.asList("ASAPS", "E-mail", "Password", "Login"),
                App.screen(activity.getWindow().getDecorView()));
        assertNull(App.fragment(activity, "DashboardFragment"));
    }

    @Test
    public void leavingAndComingBackDuringTheSplashDismissesItOnce() throws Exception {
        // Frames follow the clock, so the dismiss animation takes its time as on a device.
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        App.run(100);
        // Goes through the full background and foreground cycle while the splash is still up,
        // which is the moment a second dismiss could be started.
        controller.pause().stop().restart().resume();
        View header = App.fragment(controller.get(), SplashFragment.TAG).getView().findViewById(R.id.header);
        // The dismiss animation outlasts the moment away: the clock stands while both waits could end.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            // Idles the looper in real time for three seconds, so every delayed dismiss has had
            // its chance to run before the animations are counted.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        App.waitFor(() -> App.fragment(controller.get(), SplashFragment.TAG) == null);
        // A single animation on the header means the return from the background did not start a
        // second dismiss.
        assertEquals(1, shadowOf(header).getAnimations().size());
        assertNotNull(App.fragment(controller.get(), LoginFragment.TAG));
    }
}
