package com.caldalin.gameapp;

import android.content.Context;

/**
 * The app's build settings, read from the resources at start.
 */
public class ConfigInfo {
    public static String gameAppChannel = "";
    public static boolean tvEnable = false;

    public static void init(Context context) {
        gameAppChannel = context.getString(R.string.game_app_channel);
        tvEnable = context.getResources().getBoolean(R.bool.tv_enable);
    }
}
