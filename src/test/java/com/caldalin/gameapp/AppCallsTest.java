/*
 * Checks the platform calls that report device facts, keep the launch URL, open other screens by
 * intent, hold the synced user, and place the web view. Some are read straight from
 * Cocos2dxPlatformUtils, others go through the bridge with call, whose posted work has run by the
 * time it returns.
 */
package com.caldalin.gameapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.caldalin.gameapp.platform.Cocos2dxPlatformUtils;

import org.junit.Test;

import java.util.Locale;

public class AppCallsTest extends AppTestBase {
    @Test
    public void deviceAndAppInfoComeFromTheRunningDevice() {
        // Name, version and channel come from the test build, and the category name is empty.
        assertEquals("android", Cocos2dxPlatformUtils.getPlatformName());
        assertEquals("1.0", Cocos2dxPlatformUtils.getVersionName());
        assertEquals(1, Cocos2dxPlatformUtils.getVersionCode());
        assertEquals("vivo", Cocos2dxPlatformUtils.getChannelName());
        assertEquals("", Cocos2dxPlatformUtils.getPlatformCategoryName());
        assertEquals(Locale.getDefault().getLanguage(), Cocos2dxPlatformUtils.getLanguageName());
        assertEquals(Locale.getDefault().getCountry(), Cocos2dxPlatformUtils.getLocationName());
        assertEquals(Build.MODEL, Cocos2dxPlatformUtils.getDeviceName());
        assertEquals(Build.VERSION.RELEASE, Cocos2dxPlatformUtils.getOsVersion());
        assertEquals(Build.SUPPORTED_ABIS[0], Cocos2dxPlatformUtils.getCpuAbi());
        // The UDID is the secure ANDROID_ID setting, and the SIM values are those of the
        // TelephonyManager.
        assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID),
                Cocos2dxPlatformUtils.getUDID());
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        assertEquals(telephony.getPhoneType(), Cocos2dxPlatformUtils.getSimPhoneType());
        assertEquals(telephony.getNetworkType(), Cocos2dxPlatformUtils.getSimNetworkType());
        assertEquals(false, Cocos2dxPlatformUtils.isJailbreak());
        // 36 characters is the length of a hyphenated UUID string; starting a second activity
        // gives back the same value.
        String uuid = Cocos2dxPlatformUtils.getUUID();
        assertEquals(36, uuid.length());
        start(new Intent());
        assertEquals(uuid, Cocos2dxPlatformUtils.getUUID());
    }

    @Test
    public void theLaunchUrlIsKeptUntilCleared() {
        // Before any view intent the scheme URL is empty; a launch carrying data stores its full
        // string.
        assertEquals("", Cocos2dxPlatformUtils.getSchemeUrl());
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?level=3")));
        assertEquals("game://open?level=3", Cocos2dxPlatformUtils.getSchemeUrl());
        // Clearing empties it, so the same launch URL is not handled twice.
        call("clearSchemeUrl", "");
        assertEquals("", Cocos2dxPlatformUtils.getSchemeUrl());
    }

    @Test
    public void marketBrowserAndSettingsOpenByIntent() {
        // Each opener starts one activity, read back in order with getNextStartedActivity.
        call("openMarket", "");
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The market link is built from the app's own package name.
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        call("openBrowser", "https://example.org/news");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/news", browser.getDataString());
        call("openSetting", "");
        Intent setting = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, setting.getAction());
        // The settings intent targets this app through a package: URI.
        assertEquals("package:" + activity.getPackageName(), setting.getDataString());
    }

    @Test
    public void theSyncedUserIsReadAndBadJsonKeepsIt() {
        call("syncUserToPlatform", "{\"id\":7,\"coins\":2.5,\"vip\":true,\"name\":\"Ann\"}");
        // Malformed JSON is dropped, and the user from the first sync stays.
        call("syncUserToPlatform", "{bad");
        assertEquals(7, Cocos2dxPlatformUtils.getUserInfoInt("id"));
        assertEquals(2.5, Cocos2dxPlatformUtils.getUserInfoDouble("coins"), 0);
        assertTrue(Cocos2dxPlatformUtils.getUserInfoBool("vip"));
        assertEquals("Ann", call("getUserInfoString", "name"));
        // Reading a string field as an int gives 0, and a missing key read as a string gives an
        // empty string.
        assertEquals(0, Cocos2dxPlatformUtils.getUserInfoInt("name"));
        assertEquals("", Cocos2dxPlatformUtils.getUserInfoString("missing"));
    }

    @Test
    public void screenLockPasteBoardAndProxy() {
        // Upper-case TRUE counts as true and sets FLAG_KEEP_SCREEN_ON; the call with no clears it
        // again.
        call("setLockScreenEnable", "TRUE");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        call("setLockScreenEnable", "no");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        call("copyToPasteBoard", "code-123");
        // The paste board keeps the text, so reading it back gives the same string.
        assertEquals("code-123", call("readFromPasteBoard", ""));
        // The proxy is read from the http.proxyHost and http.proxyPort system properties; without
        // them the host is empty and the port 0.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8080");
        assertEquals("127.0.0.1", Cocos2dxPlatformUtils.getProxyHost());
        assertEquals(8080, Cocos2dxPlatformUtils.getProxyPort());
        // Cleared so the properties don't leak into later tests in the same JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        assertEquals("", Cocos2dxPlatformUtils.getProxyHost());
        assertEquals(0, Cocos2dxPlatformUtils.getProxyPort());
    }

    @Test
    public void theWebViewShowsThePageWithItsCloseButton() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        call("openWebView", "{\"url\":\"https://example.org/\"}");
        // With isClean absent nothing is shown; true and false both show the page, with the close
        // button as the second child.
        assertEquals(0, content.getChildCount());
        call("openWebView", "{\"url\":\"https://example.org/\",\"isClean\":true}");
        WebView web = (WebView) content.getChildAt(0);
        assertEquals("https://example.org/", shadowOf(web).getLastLoadedUrl());
        ImageButton close = (ImageButton) content.getChildAt(1);
        assertEquals(R.drawable.close, shadowOf(close.getDrawable()).getCreatedFromResId());
        // The close button removes the page and itself.
        close.performClick();
        assertEquals(0, content.getChildCount());
        call("openWebView", "{\"url\":\"https://example.org/a\",\"isClean\":false}");
        assertEquals(2, content.getChildCount());
        // closeWebView does the same from the script side.
        call("closeWebView", "");
        assertEquals(0, content.getChildCount());
    }
}
