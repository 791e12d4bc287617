/*
 * Stand-in for the interstitial of an ad network (not rebuilt here): loads on the next turn of
 * the main thread, and shows as a plain dialog that names its ad unit.
 */
package com.admob.standin;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Context context;
    private final String adUnitId;
    private boolean loaded = false;

    public InterstitialAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        new AlertDialog.Builder(context).setMessage("Ad " + adUnitId).setPositiveButton("Close", null).show();
    }
}
