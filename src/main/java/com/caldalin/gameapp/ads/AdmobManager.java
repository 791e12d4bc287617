/*
 * Keeps at most one banner, added over the activity's content view at its top or bottom, and at
 * most one interstitial that is loaded on request and dropped once shown. Both use the activity
 * stored by AppActivityDelegate, so that activity must exist before any call.
 */
package com.caldalin.gameapp.ads;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.admob.standin.BannerAdView;
import com.admob.standin.InterstitialAd;
import com.caldalin.gameapp.AppActivityDelegate;

/**
 * One banner over the game, at its top or bottom, and one interstitial, shown once when loaded.
 */
public class AdmobManager {
    private static AdmobManager instance = null;

    public static AdmobManager getInstance() {
        if (instance == null) {
            instance = new AdmobManager();
        }
        return instance;
    }

    private BannerAdView banner = null;
    private InterstitialAd interstitial = null;

    public void showBanner(String id, boolean isTop) {
        // Removes any banner already shown, so repeated calls replace it instead of stacking.
        hideBanner();
        banner = new BannerAdView(AppActivityDelegate.sAppActivity, id);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | (isTop ? Gravity.TOP : Gravity.BOTTOM));
        ViewGroup content = AppActivityDelegate.sAppActivity.findViewById(android.R.id.content);
        content.addView(banner, params);
    }

    public void hideBanner() {
        if (banner != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
            banner = null;
        }
    }

    public void loadInterstitial(String id) {
        // Replaces any interstitial that has not been shown yet.
        interstitial = new InterstitialAd(AppActivityDelegate.sAppActivity, id);
        interstitial.load();
    }

    public boolean isInterstitialReady() {
        return interstitial != null && interstitial.isLoaded();
    }

    /**
     * True when an ad was ready and is now shown; it is then used up.
     */
    public boolean showInterstitial() {
        if (!isInterstitialReady()) {
            return false;
        }
        interstitial.show();
        // Cleared after showing, so another load is needed before the next show can return true.
        interstitial = null;
        return true;
    }
}
