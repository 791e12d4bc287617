/*
 * Stand-in for the banner of an ad network (not rebuilt here): a plain strip that names its ad
 * unit.
 */
package com.admob.standin;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerAdView extends TextView {
    public BannerAdView(Context context, String adUnitId) {
        super(context);
        setText("Ad " + adUnitId);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.YELLOW);
    }
}
