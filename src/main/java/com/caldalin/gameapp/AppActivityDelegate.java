/*
 * Keeps the running activity and the URI the app was started with in static fields. On create it
 * sets up device info, build config and the platform managers. It then routes the activity's
 * resume, pause, destroy, activity results and permission results to those managers. The open
 * helpers start other apps through the stored activity, so onCreate must have run before any of
 * them is called.
 */
package com.caldalin.gameapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.caldalin.gameapp.payment.GooglePlayBillingManager;
import com.caldalin.gameapp.platform.AdManager;
import com.caldalin.gameapp.platform.AppManager;
import com.caldalin.gameapp.platform.Cocos2dxPlatformUtils;
import com.caldalin.gameapp.platform.PlatformUtils;
import com.caldalin.gameapp.platform.TalkingDataManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Joins the running game activity to the platform parts: it holds the activity and the URL the
 * app was opened with, and hands the activity's lifecycle and results to the parts.
 */
public class AppActivityDelegate {
    /**
     * Set in onCreate and never cleared, so it points at the last created activity; the managers
     * use it to start screens.
     */
    public static Cocos2dxActivity sAppActivity = null;
    public static String sSchemeStr = "";

    public static void onCreate(Cocos2dxActivity activity, Bundle savedInstanceState) {
        sAppActivity = activity;
        Uri data = activity.getIntent().getData();
        // Empty when the launch intent carries no data URI; clearSchemeUrl resets it to the same
        // empty value.
        sSchemeStr = data == null ? "" : data.toString();
        DeviceInfo.init(activity);
        ConfigInfo.init(activity);
        Cocos2dxPlatformUtils.registerExtendedPlatformUtils(PlatformUtils.class);
        TalkingDataManager.getInstance().init(activity);
        TalkingDataManager.getInstance().onCreate(savedInstanceState);
        AdManager.getInstance().onCreate(activity);
    }

    public static void onResume() {
        TalkingDataManager.getInstance().onResume();
    }

    public static void onPause() {
        TalkingDataManager.getInstance().onPause();
    }

    public static void onDestroy(Cocos2dxActivity activity) {
        AdManager.getInstance().onDestroy(activity);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        TalkingDataManager.getInstance().onActivityResult(requestCode, resultCode, data);
        AppManager.getInstance().onActivityResult(requestCode, resultCode, data);
        // AppManager and the billing manager each check their own request code and return early on
        // any other, so a given result acts in at most one of those two.
        GooglePlayBillingManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        AppManager.getInstance().onRequestPermissionsResult(requestCode, grantResults);
    }

    public static void clearSchemeUrl() {
        sSchemeStr = "";
    }

    public static void openMarket(String packageName) {
        startView(Uri.parse("market://details?id=" + packageName));
    }

    public static void openBrowser(String url) {
        startView(Uri.parse(url));
    }

    public static void openSetting(String packageName) {
        // Opens the system's details screen for the given package, where its permissions and
        // storage can be changed.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        sAppActivity.startActivity(intent);
    }

    private static void startView(Uri uri) {
        sAppActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
