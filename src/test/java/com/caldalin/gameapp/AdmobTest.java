/*
 * Drives the ad calls through the script bridge and checks their effect on the activity's content
 * layout and on shown dialogs.
 */
package com.caldalin.gameapp;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdmobTest extends AppTestBase {
    @Test
    public void theBannerShowsAtTheTopOrBottomAndHides() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        call("showAdmob", "{\"show\":true,\"isTop\":true,\"id\":\"unit-1\"}");
        TextView banner = (TextView) content.getChildAt(0);
        assertEquals("Ad unit-1", banner.getText().toString());
        // Masking keeps only the vertical part of the gravity, so horizontal bits don't affect the
        // check.
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        call("showAdmob", "{\"show\":true,\"isTop\":false,\"id\":\"unit-1\"}");
        // A second show with the other position moves the one banner rather than adding another.
        assertEquals(1, content.getChildCount());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) content.getChildAt(0).getLayoutParams()).gravity
                & Gravity.VERTICAL_GRAVITY_MASK);
        // A hide without isTop leaves the banner in place; the same hide with isTop set removes
        // it, even though the banner now sits at the bottom.
        call("showAdmob", "{\"show\":false}");
        assertEquals(1, content.getChildCount());
        call("showAdmob", "{\"show\":false,\"isTop\":true}");
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void anInterstitialShowsOnceWhenLoaded() {
        assertEquals("false", answer("showInterstitialAdmob", ""));
        assertEquals("false", call("isInterstitialAdmobReady", ""));
        call("loadInterstitialAdmob", "unit-2");
        assertEquals("true", call("isInterstitialAdmobReady", ""));
        assertEquals("true", answer("showInterstitialAdmob", ""));
        // This single dialog is the interstitial, since the failed show before the load added
        // none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Showing uses up the loaded ad, so ready is false again until the next load.
        assertEquals("false", call("isInterstitialAdmobReady", ""));
        assertEquals("false", answer("showInterstitialAdmob", ""));
    }
}
