/*
 * Fills public static fields with the app version, locale, device model, OS version, first ABI, a
 * root check, the Android ID, a per-install UUID, telephony types, and the first non-loopback IPv4
 * address with its interface's MAC. init must run once, with an activity, before any field is
 * read; until then each field holds its empty or zero default. A failure in the package lookup,
 * the telephony read or the network read is logged and leaves only the fields of that step at
 * their defaults.
 */
package com.caldalin.gameapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.caldalin.gameapp.utils.LogUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * The running device and app, read once at start.
 */
public class DeviceInfo {
    public static String apkVersionName = "";
    public static int apkVersionCode = 0;
    public static String language = "";
    public static String country = "";
    public static String macAddress = "";
    public static String ipAddress = "";
    public static String udid = "";
    public static String uuid = "";
    public static String deviceModel = "";
    public static String osVersion = "";
    public static String cpuAbi = "";
    /**
     * True when an su binary exists at either of the two system paths checked in init.
     */
    public static boolean jailbreak = false;
    public static int simNetworkType = 0;
    public static int simPhoneType = 0;
    public static String packageName = "";

    public static void init(Activity activity) {
        packageName = activity.getPackageName();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(packageName, 0);
            apkVersionName = info.versionName;
            apkVersionCode = info.versionCode;
        } catch (Exception e) {
            LogUtils.e("error", e);
        }
        Locale locale = Locale.getDefault();
        language = locale.getLanguage();
        country = locale.getCountry();
        deviceModel = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        // The first entry is the most preferred ABI; an empty list gives an empty string.
        cpuAbi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        jailbreak = new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
        udid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        SharedPreferences prefs = activity.getSharedPreferences("device", Context.MODE_PRIVATE);
        // The UUID is generated once and kept in the private "device" preferences, so it stays the
        // same across launches until the app's data is cleared.
        uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            simPhoneType = telephony.getPhoneType();
            simNetworkType = telephony.getNetworkType();
        } catch (SecurityException e) {
            LogUtils.e("error", e);
        }
        readNetwork();
    }

    /**
     * The first IPv4 address that is not a loopback, and the hardware address of its interface.
     */
    private static void readNetwork() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // A 4-byte address is IPv4; IPv6 and loopback addresses are skipped.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        ipAddress = address.getHostAddress();
                        byte[] mac = ni.getHardwareAddress();
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; mac != null && i < mac.length; i++) {
                            // Each byte becomes two uppercase hex digits, joined by colons, e.g.
                            // bytes 0x0A and 0xFF give "0A:FF"; a null hardware address leaves
                            // macAddress empty.
                            sb.append(String.format(i == 0 ? "%02X" : ":%02X", mac[i]));
                        }
                        macAddress = sb.toString();
                        // Stops at the first match, so only that interface is reported; with no
                        // match both network fields stay empty.
                        return;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("error", e);
        }
    }
}
