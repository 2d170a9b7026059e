/*
 * Shadows WebView so that layout sizes reach it. Each setFrame call goes to View's own setFrame,
 * so the WebView's width and height are those its layout assigned.
 */
package com.privotix.asaps.link;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A WebView that takes the frame its layout gives it, as on a device: Robolectric's WebView hands
 * its frame to a provider that keeps none, so it never has a size.
 */
@Implements(WebView.class)
public class FramedWebView extends ShadowWebView {

    @RealObject
    private WebView realWebView;

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // @Direct runs View's original setFrame, bypassing shadows, and returns whether the frame
        // changed.
        return reflector(ViewFrame.class, realWebView).setFrame(left, top, right, bottom);
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}
