package com.privotix.asaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.privotix.malebranche.ui.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashShowsForItsTimeThenTheHeaderAndTheLoginForm() {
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
        assertEquals(java.util.Arrays.asList("ASAPS", "E-mail", "Password", "Login"),
                App.screen(activity.getWindow().getDecorView()));
        assertNull(App.fragment(activity, "DashboardFragment"));
    }
}
