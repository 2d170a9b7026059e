/*
 * Shadows TabHost with nothing beyond ShadowViewGroup, and TabSpec with nothing at all, so their
 * own methods run unchanged.
 */
package com.privotix.asaps.link;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its tab specs run the framework's own code, as on a device: Robolectric's
 * default shadows of them keep the tab indicators outside the TabWidget.
 */
@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }
}
