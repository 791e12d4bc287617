/*
 * Bridges the game's native and Lua side to Android services: text measurement, device and config
 * queries, and a set of string-returning platform functions that script code reaches by name.
 * Native code calls the no-argument JNI entry points, which read numbered parameters from
 * JniUtils, delegate to a typed overload, and write numbered results back. Platform functions are
 * found by reflection, first on a registered extension class and then on this class, using a
 * (String) signature for plain calls and (String, int) for calls that carry a script listener
 * handle. Work that touches views or services is posted to the UI thread. Results reach Lua
 * through native calls posted back to the GL thread.
 */
package com.caldalin.gameapp.platform;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.WindowManager;

import com.caldalin.gameapp.AppActivityDelegate;
import com.caldalin.gameapp.ConfigInfo;
import com.caldalin.gameapp.CrabSDKController;
import com.caldalin.gameapp.DeviceInfo;
import com.caldalin.gameapp.LocationUtils;
import com.caldalin.gameapp.WebViewManager;
import com.caldalin.gameapp.YWController;
import com.caldalin.gameapp.ads.AdmobManager;
import com.caldalin.gameapp.googleplayutils.Inventory;
import com.caldalin.gameapp.googleplayutils.Purchase;
import com.caldalin.gameapp.googleplayutils.SkuDetails;
import com.caldalin.gameapp.notification.LocalNotificationManager;
import com.caldalin.gameapp.payment.GooglePlayBillingManager;
import com.caldalin.gameapp.qrcode.QRCodeManager;
import com.caldalin.gameapp.utils.FileUtils;
import com.caldalin.gameapp.utils.InvokeCallback;
import com.caldalin.gameapp.utils.LogUtils;
import com.caldalin.gameapp.videoplay.VideoPlayManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxBitmap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cocos2dxPlatformUtils {
	/**
	 * Extension class searched before this one by the reflective dispatch and existence checks;
	 * while it is null, getMethod on it throws, the exception is caught, and lookup falls through
	 * to this class.
	 */
	static Class<?> extendedPlatformUtilsClass = null;
	/**
	 * Last user object passed to syncUserToPlatform; read by the getUserInfo* accessors, which
	 * return defaults while it is null.
	 */
	static JSONObject jsonUser = null;

	/**
	 * Plain pixel width and height pair, returned by the text measurement methods and copied into
	 * two integer JNI results.
	 */
	public static class ImageSize {		
	        public ImageSize(int w, int h) {
	        	width = w;
	        	height = h;
	        }

	        public int width;
	        public int height;
	    }

    /**
     * Native entry that runs a Lua function looked up by name with a single string argument.
     */
    private native static void nativeCallLuaFunction(String name,String arg1);
    /**
     * Native call into the Lua function behind a listener handle, leaving the handle registered so
     * it can be called again, as notifyMsgFromNative does for each message.
     */
    private native static void nativeCallLuaFuncWithListener(int listener, String arg1);
    /**
     * Native one-shot call: invokes the Lua function behind the handle and then frees the handle,
     * so each listener passed to a platform function should reach this at most once.
     */
    private native static void nativeCallLuaFuncAndReleaseListener(int listener, String arg1);
    /**
     * Frees a listener handle on the native side without calling it.
     */
    private native static void nativeReleaseListener(int listener);

    /**
     * Measures the bounding box of text wrapped at the given width: the width is the widest
     * wrapped line rounded up and the height is one font line height times the line count. For
     * example, lines measuring 10.2, 40.7 and 33 px give ceil values 11, 41 and 33, so the width
     * is 41; with ascent -12 and descent 4, each line is 16 px, and three lines give a height of
     * 48.
     */
    public static ImageSize calculateStringSize(byte[] str, String fontName, int fontSize, int width) {
        // Null or empty input becomes an empty string; otherwise the bytes are decoded with the
        // platform default charset, which on Android is UTF-8.
        String strCodeUTF8 = (str == null || str.length == 0) ? "" : new String(str);
        int imageWidth = 0;
        int imageHeight = 0;
        // Negative wrap widths are clamped to zero before being passed to splitString.
        if (width < 0) width = 0;
        strCodeUTF8 = Cocos2dxBitmap.refactorString(strCodeUTF8);
        Paint paint = Cocos2dxBitmap.newPaint(fontName, fontSize, 1);
        // The same Paint is used to split and to measure, so line breaks and widths agree on font
        // and size.
        String[] lines = Cocos2dxBitmap.splitString(strCodeUTF8, width, 0, paint);
        int maxLineWidth = 0;

        // compute text width
        for (String line : lines) {
            // Rounds each fractional width up so the box is never narrower than the drawn glyphs.
            int lineWidth = (int) Math.ceil(paint.measureText(line, 0, line.length()));
            if (lineWidth > maxLineWidth) {
                maxLineWidth = lineWidth;
            }

        }
        imageWidth += maxLineWidth;

        // compute text height
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // descent is positive and ascent negative, so their difference is the full line height;
        // both are ints, so the ceil does not change the value.
        int eachLineHeight = (int) Math.ceil(fm.descent - fm.ascent);
        imageHeight += eachLineHeight * lines.length;

        return new ImageSize(imageWidth, imageHeight);
    }
    
    /**
     * Like calculateStringSize, but the width is only that of the last wrapped line, while the
     * height still counts every line, so the result locates the end of the text, for example after
     * a run of wrapped text. When splitting yields no lines, both values stay 0.
     */
    public static ImageSize calculateStringLastLineSize(String str, String fontName, int fontSize, int width) {
        int imageWidth = 0;
        int imageHeight = 0;
        if (width < 0) width = 0;
        str = Cocos2dxBitmap.refactorString(str);
        Paint paint = Cocos2dxBitmap.newPaint(fontName, fontSize, 1);
        String[] lines = Cocos2dxBitmap.splitString(str, width, 0, paint);

        // compute text width
        if (lines.length > 0) {
            // Only the final line is measured; earlier lines do not affect the width.
            String line = lines[lines.length - 1];
            int lineWidth = (int) Math.ceil(paint.measureText(line, 0, line.length()));

            imageWidth = lineWidth;
            
            // compute text height
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            int eachLineHeight = (int) Math.ceil(fm.descent - fm.ascent);
            // Height is the same as in calculateStringSize: line height times the total number of
            // lines, not just the last one.
            imageHeight += eachLineHeight * lines.length;
        }

        return new ImageSize(imageWidth, imageHeight);
    }

    /**
     * JNI entry point: parameter 1 holds the raw text bytes, 2 the font name, 3 the font size and
     * 4 the wrap width as a float truncated to int; results 1 and 2 receive width and height.
     */
    public static void calculateStringSize() {
        byte[] str = JniUtils.getParamOfBytes(1);
        String fontName = JniUtils.getParamOfString(2);
        int fontSize = JniUtils.getParamOfInt(3);
        int width = (int)JniUtils.getParamOfFloat(4);

        ImageSize size = Cocos2dxPlatformUtils.calculateStringSize(str, fontName, fontSize, width);

        JniUtils.setRetOfInt(1, size.width);
        JniUtils.setRetOfInt(2, size.height);
    }
    
    /**
     * JNI entry point matching calculateStringSize's layout, except that parameter 1 is read as a
     * String and not as bytes.
     */
    public static void calculateStringLastLineSize() {
    	String str = JniUtils.getParamOfString(1);
        String fontName = JniUtils.getParamOfString(2);
        int fontSize = JniUtils.getParamOfInt(3);
        int width = (int)JniUtils.getParamOfFloat(4);

        ImageSize size = Cocos2dxPlatformUtils.calculateStringLastLineSize(str, fontName, fontSize, width);

        JniUtils.setRetOfInt(1, size.width);
        JniUtils.setRetOfInt(2, size.height);
    }

    public static String getPlatformName() {
    	return "android";
    }
    
    public static String getPlatformCategoryName() {
        // Returns an empty category unless TV mode is enabled in the config.
        return ConfigInfo.tvEnable ? "tv" : "";
    }

    public static String getVersionName() {
    	return DeviceInfo.apkVersionName;
    }
    
    public static int getVersionCode() {
    	return DeviceInfo.apkVersionCode;
    }
    
    public static String getLanguageName() {
        return DeviceInfo.language;
    }
    
    public static String getLocationName() {
        return DeviceInfo.country;
    }
    
    public static String getMacAddress() {
    	return DeviceInfo.macAddress;
    }

    public static String getIpAddress() {
    	return DeviceInfo.ipAddress;
    }
    
    public static String getUDID() {
    	return DeviceInfo.udid;
    }
    
    public static String getUUID() {
    	return DeviceInfo.uuid;
    }
    
    public static String getDeviceName() {
    	return DeviceInfo.deviceModel;
    }
    
    public static String getOsVersion() {
    	return DeviceInfo.osVersion;
    }

    public static String getCpuAbi() {
        return DeviceInfo.cpuAbi;
    }

    public static boolean isJailbreak() {
    	return DeviceInfo.jailbreak;
    }

    public static int getSimNetworkType() {
    	return DeviceInfo.simNetworkType;
    }    
    
    public static int getSimPhoneType() {
    	return DeviceInfo.simPhoneType;
    }
    
    public static String getChannelName() {
    	return ConfigInfo.gameAppChannel;
    }    

    public static String getSchemeUrl() {
    	return AppActivityDelegate.sSchemeStr;
    }    

    public static String getProxyHost() {
    	// Reads the JVM-wide proxy system property, mapping an absent value to an empty string.
    	String hostName = System.getProperty("http.proxyHost") ;
    	return hostName == null ? "" : hostName;
    }    

    public static int getProxyPort() {
    	String portStr = System.getProperty("http.proxyPort");
    	// An absent or empty port property yields 0; otherwise the string is parsed as a decimal
    	// int, so "8080" gives 8080.
    	return (portStr!=null && portStr.length()>0) ? Integer.parseInt(portStr) : 0;
    }    
    
    /**
     * Replaces any earlier registration; calls made after this look up methods on the new class
     * first.
     */
    public static void registerExtendedPlatformUtils(Class<?> extendedClass) {
    	extendedPlatformUtilsClass = extendedClass;
	}
    
    /**
     * JNI entry point: parameter 1 is the function name and 2 its argument string; the string
     * result goes to return slot 1.
     */
    public static void callPlatformFunction() {
    	String funcName = JniUtils.getParamOfString(1);
    	String jsonContent = JniUtils.getParamOfString(2);
    	String ret = callPlatformFunction(funcName, jsonContent);
    	JniUtils.setRetOfString(1, ret);
    }    
    
    /**
     * Looks up a public static method named funcName with a single String parameter, first on the
     * extension class and then on this class, and returns its String result. When neither lookup
     * and call succeeds, a message is logged and "" is returned. An exception thrown inside the
     * extension's method also lands in the first catch, so the same name is then tried on this
     * class.
     */
    public static String callPlatformFunction(String funcName, String jsonContent) {
    	String ret = "";
    	boolean isFoundMethod = false;

        try {
    		// getMethod sees only public methods, including inherited ones, and throws
    		// NoSuchMethodException when none matches.
    		Method funcNameMethod = extendedPlatformUtilsClass.getMethod(funcName, String.class);
    		// The class object is passed as receiver; for a static method the receiver is ignored.
    		ret = (String)funcNameMethod.invoke(extendedPlatformUtilsClass, jsonContent);
    		isFoundMethod = true;
    	} catch(Exception e) {
    		LogUtils.log("In extended class, reflect can't find ("+funcName+")("+jsonContent+")");
    	}

        // The flag stays false both when the method is missing and when it throws, so either case
        // falls back to this class.
        if(!isFoundMethod) { // call platform function
        	try {
        		Class<?> thisClass = Cocos2dxPlatformUtils.class;
        		Method funcNameMethod = thisClass.getMethod(funcName, String.class);
        		ret = (String)funcNameMethod.invoke(thisClass, jsonContent);
        	} catch(Exception e) {
        		LogUtils.w("reflect can't find ("+funcName+")("+jsonContent+")");
        	}
        }      
    	// Returns "" when neither class could supply a result.
    	return ret;
    }
    
    public static void callPlatformFuncWithScriptListener() {
    	String funcName = JniUtils.getParamOfString(1);
    	String jsonContent = JniUtils.getParamOfString(2);
    	int listener = JniUtils.getParamOfInt(3);
    	
    	callPlatformFuncWithScriptListener(funcName, jsonContent, listener);
    }    
    
    /**
     * Listener variant of callPlatformFunction: the target method takes (String, int) and receives
     * the handle, which then belongs to that method to call and release. Its return value is
     * discarded, because results go back through the listener.
     */
    public static void callPlatformFuncWithScriptListener(String funcName, String jsonContent, int listener) {
    	boolean isFoundMethod = false;
        try {
        	// Searches only for the two-parameter signature; a same-named (String) method does not
        	// match.
        	Method funcNameMethod = extendedPlatformUtilsClass.getMethod(funcName, String.class, int.class);
    		funcNameMethod.invoke(extendedPlatformUtilsClass, jsonContent, listener);
    		isFoundMethod = true;
    	} catch(Exception e) {
    		LogUtils.log("In extended class, reflect can't find ("+funcName+")("+jsonContent+")");
    	}
    	
    	// Checked after the extension attempt, so a throwing extension method also leads to a
    	// second try on this class.
    	if(!isFoundMethod) { // call platform function
        	try {
        		Class<?> thisClass = Cocos2dxPlatformUtils.class;
				Method funcNameMethod = thisClass.getMethod(funcName, String.class, int.class);
				funcNameMethod.invoke(thisClass, jsonContent, listener);	
        	} catch(Exception e) {
        		LogUtils.w("reflect can't find ("+funcName+")("+jsonContent+")");
        		// When no method can take the handle, it is answered with "" and released here, so
        		// the script callback still fires once and the native handle is not left
        		// registered.
        		callLuaFuncAndReleaseListenerOnGLThread(listener, "");
        	}
        }      
    }
    
    public static void isPlatformFuncExist() {
    	String funcName = JniUtils.getParamOfString(1);
    	boolean arg = JniUtils.getParamOfBoolean(2);
    	boolean ret = isPlatformFuncExist(funcName, arg);
    	JniUtils.setRetOfBoolean(1, ret);
    }
    
    /**
     * Reports whether either the extension class or this class has a public method with the
     * requested name and signature, where isWithListener selects (String, int) over (String).
     * getMethod throws instead of returning null when nothing matches, so each catch means "not
     * found here" and the next class is tried.
     */
    public static boolean isPlatformFuncExist(String funcName, boolean isWithListener) {
    	if(isWithListener) {
    		try {
    			Method funcNameMethod = extendedPlatformUtilsClass.getMethod(funcName, String.class, int.class);
    			// The extension class takes priority, but the answer is the same boolean whichever
    			// class has the method.
    			if(funcNameMethod != null) return true;
        	} catch(Exception e) {}
    		try { // call platform function
    			Class<?> thisClass = Cocos2dxPlatformUtils.class;
    			Method funcNameMethod = thisClass.getMethod(funcName, String.class, int.class);
    			if(funcNameMethod != null) return true;
    		} catch(Exception e) {}
    	} else {
    		try {
    			Method funcNameMethod = extendedPlatformUtilsClass.getMethod(funcName, String.class);
    			if(funcNameMethod != null) return true;
    		} catch(Exception e) {}
    		try { // call platform function
    			Class<?> thisClass = Cocos2dxPlatformUtils.class;
    			Method funcNameMethod = thisClass.getMethod(funcName, String.class);
    			if(funcNameMethod != null) return true;
    		} catch(Exception e) {}
    	}
		return false;
    }
    
    /**
     * Posts the call to the GL thread, where the script engine runs, so Java callbacks on other
     * threads, such as the UI thread, never enter Lua directly.
     */
    public static void callLuaFunctionOnGLThread(final String name,final String jsonContent) {
    	AppActivityDelegate.sAppActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				callLuaFunction(name,jsonContent);
			}
		});
    }
    
    public static void callLuaFuncWithListenerOnGLThread(final int listener, final String jsonContent) {
    	AppActivityDelegate.sAppActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				callLuaFuncWithListener(listener, jsonContent);
			}
		});
    }

    public static void callLuaFuncAndReleaseListenerOnGLThread(final int listener, final String jsonContent) {
    	AppActivityDelegate.sAppActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				callLuaFuncAndReleaseListener(listener, jsonContent);
			}
		});
    }
    
    /**
     * Direct native call with no thread hop; callers must already be on the GL thread.
     */
    public static void callLuaFunction(String name, String jsonContent) {
    	nativeCallLuaFunction(name, jsonContent);
    }
    
    public static void callLuaFuncWithListener(int listener, String jsonContent) {
    	nativeCallLuaFuncWithListener(listener, jsonContent);
    }
    
    public static void callLuaFuncAndReleaseListener(int listener, String jsonContent) {
    	nativeCallLuaFuncAndReleaseListener(listener, jsonContent);
    }

    public static void releaseListener(int listener) {
    	nativeReleaseListener(listener);
    }

    /**
     * Platform function storing the user object sent from script. Valid JSON replaces the previous
     * object; invalid JSON is logged and leaves the earlier value in place. It always returns "".
     */
    public static String syncUserToPlatform(String jsonContent) {
        try {
            JSONObject json = new JSONObject(jsonContent);
            // Assigned only after parsing succeeds, so the getters never see a half-parsed object.
            jsonUser = json;
        } catch (JSONException e) {
        	LogUtils.e("error", e);
        }
    	return "";
    }

    /**
     * Returns 0 before any sync, when the key is absent, or when the value cannot be read as an
     * int; the JSON library converts numeric strings, so "5" gives 5.
     */
    public static int getUserInfoInt(String key) {
        if(jsonUser != null) {
            try {
                return jsonUser.getInt(key);
            } catch (JSONException e) {
            }
        }
        return 0;
    }

    public static double getUserInfoDouble(String key) {
        if(jsonUser != null) {
            try {
                return jsonUser.getDouble(key);
            } catch (JSONException e) {
            }
        }
        return 0;
    }

    public static boolean getUserInfoBool(String key) {
        if(jsonUser != null) {
            try {
                return jsonUser.getBoolean(key);
            } catch (JSONException e) {
            }
        }
        return false;
    }

    /**
     * Returns "" before any sync or when the key is absent; non-string values are turned into
     * their string form by the JSON library.
     */
    public static String getUserInfoString(String key) {
        if(jsonUser != null) {
            try {
                return jsonUser.getString(key);
            } catch (JSONException e) {
            }
        }
        return "";
    }

    /**
     * Posts the clear to the UI thread and returns at once, so a getSchemeUrl call made right
     * after may still see the old value.
     */
    public static String clearSchemeUrl(final String jsonContent) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppActivityDelegate.clearSchemeUrl();
            }
        });
        return "";
    }

    /**
     * Ignores jsonContent and opens the store page for this app's own package name, captured
     * before the UI post.
     */
    public static String openMarket(final String jsonContent) {
        final String packageName = DeviceInfo.packageName;
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppActivityDelegate.openMarket(packageName);
            }
        });
        return "";
    }

    /**
     * The whole argument string is passed on as the browser target, not parsed as JSON.
     */
    public static String openBrowser(final String jsonContent) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppActivityDelegate.openBrowser(jsonContent);
            }
        });
        return "";
    }

    public static String openSetting(final String jsonContent) {
        final String packageName = DeviceInfo.packageName;
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppActivityDelegate.openSetting(packageName);
            }
        });
        return "";
    }

    /**
     * Listener handle for messages pushed from Java to script; 0 means none registered.
     */
    static int s_nativeMsgListener = 0;

    /**
     * Stores the handle for repeated use by notifyMsgFromNative; a later registration replaces the
     * stored value.
     */
    public static String registerNativeMsgListener(String jsonContent, final int listener) {
        s_nativeMsgListener = listener;
        return "";
    }

    /**
     * Forwards a JSON message to the registered script listener through the non-releasing native
     * call, so the same handle serves every message. It does nothing while no listener has been
     * registered.
     */
    public static void notifyMsgFromNative(JSONObject json) {
        if(s_nativeMsgListener != 0) {
            callLuaFuncWithListenerOnGLThread(s_nativeMsgListener, json.toString());
        }
    }

    /**
     * Schedules a local notification from JSON with required "leftSecond", "title" and "text" and
     * an optional "repeatType". A missing required key or bad JSON is logged and nothing is
     * scheduled.
     */
    public static String registerLocalPushNotification(String jsonContent) {
        try {
            JSONObject json = new JSONObject(jsonContent);
            int leftTime = json.getInt("leftSecond");
            String title = json.getString("title");
            String text = json.getString("text");
            String repeatType = "";
            // A missing "repeatType" behaves like an unknown one and gives a one-shot
            // notification.
            if(json.has("repeatType")) {
                repeatType = json.getString("repeatType");
            }
            int repeatSecond = 0;
            // Maps the repeat name to seconds: day 86400, week 604800, hour 3600, and month a
            // fixed 30 days, or 2592000. Any other value leaves 0, meaning no repeat.
            if(repeatType.equals("day")) {
                repeatSecond = 24*60*60;
            } else if(repeatType.equals("week")) {
                repeatSecond = 7*24*60*60;
            } else if(repeatType.equals("hour")) {
                repeatSecond = 60*60;
            } else if(repeatType.equals("month")) {
                repeatSecond = 30*24*60*60;
            }

            // leftTime is passed as seconds, e.g. "leftSecond":600 for a notification ten minutes
            // out.
            LocalNotificationManager.getInstance().addLocalNotification(leftTime, title, text, repeatSecond);
        } catch (Exception e)  {
            LogUtils.e("error", e);
        }
        return "";
    }

    public static String removeAllLocalPushNotification(String jsonContent) {
        LocalNotificationManager.getInstance().cancelAllLocalNotification();
        return "";
    }

    /**
     * Starts billing setup on the UI thread; the listener later gets "true" on success and "false"
     * on error or cancel, then is released.
     */
    public static String startGooglePlaySetup(final String jsonContent, final int listener) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GooglePlayBillingManager.getInstance().startSetup(jsonContent, new InvokeCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        callLuaFuncAndReleaseListenerOnGLThread(listener,"true");
                    }

                    @Override
                    public void onError(int errorCode, String errExtra) {
                        callLuaFuncAndReleaseListenerOnGLThread(listener,"false");
                    }

                    @Override
                    public void onCancel() {
                        callLuaFuncAndReleaseListenerOnGLThread(listener,"false");
                    }
                });
            }
        });
        return "";
    }

    /**
     * jsonContent is a JSON array of SKU strings. On success the listener gets
     * {"product":[...],"purchase":[{"data":...,"sig":...}]}, and on error, cancel or invalid JSON
     * it gets "false".
     */
    public static String queryGooglePlayInventor(String jsonContent, final int listener) {
        // Parsing happens on the calling thread, so malformed input reaches the catch below before
        // anything is posted to the UI thread.
        try {
            // Declared final so the UI runnable and billing callback can capture it; it also fixes
            // which SKUs are reported as products.
            final List<String> moreSkus = new ArrayList<String>();
            JSONArray json = new JSONArray(jsonContent);
            for(int i=0; i<json.length(); i++){
                String rec = json.getString(i);
                moreSkus.add(rec);
            }
            // The query is started from the UI thread; its callback answers the listener through a
            // GL-thread post.
            AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GooglePlayBillingManager.getInstance().queryInventor(moreSkus, new InvokeCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            Inventory inventory = (Inventory) obj;
                            JSONArray jsonPurchase = new JSONArray();
                            JSONArray jsonProduct = new JSONArray();
                            // A null inventory still produces a success reply, with both arrays
                            // empty.
                            if (inventory != null) {
                                List<Purchase> purchaseList = inventory.getAllPurchases();
                                LogUtils.log("purchaseList size: " + purchaseList.size());
                                for (Purchase purchase : purchaseList) {
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("data", purchase.getOriginalJson());
                                        json.put("sig", purchase.getSignature());
                                        jsonPurchase.put(json);
                                    } catch (JSONException e) {
                                        LogUtils.e("error", e);
                                    }
                                }

                                // Products come only from the requested SKUs that have details, in
                                // request order; e.g. ["gem_10","gem_50"] with details only for
                                // gem_10 yields one product. Purchases, by contrast, include every
                                // owned purchase.
                                for (String rec : moreSkus) {
                                    SkuDetails skuDetails = inventory.getSkuDetails(rec);
                                    if(skuDetails != null) {
                                        try {
                                            JSONObject skuObj = new JSONObject(skuDetails.getJson());
                                            jsonProduct.put(skuObj);
                                        } catch (Exception e) {
                                            LogUtils.e("error",e);
                                        }
                                    }
                                }
                            }
                            JSONObject jsonRoot = new JSONObject();
                            try {
                                jsonRoot.put("product",jsonProduct);
                                jsonRoot.put("purchase",jsonPurchase);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The listener is answered and released exactly once on the success
                            // path.
                            callLuaFuncAndReleaseListenerOnGLThread(listener,jsonRoot.toString());
                        }

                        @Override
                        public void onError(int errorCode, String errExtra) {
                            callLuaFuncAndReleaseListenerOnGLThread(listener,"false");
                        }

                        @Override
                        public void onCancel() {
                            callLuaFuncAndReleaseListenerOnGLThread(listener,"false");
                        }
                    });
                }
            });
        } catch (JSONException e) {
            LogUtils.e("error", e);
            // Invalid input answers the listener directly, since no billing call was made.
            callLuaFuncAndReleaseListenerOnGLThread(listener,"false");
        }
        return "";
    }

    /**
     * Starts a purchase from JSON {"id": sku, "payload": text}. Parsing runs on the UI thread, and
     * if it fails, the purchase still starts with whichever of the two values were read, the rest
     * left as "". Success returns {"data": original purchase JSON, "sig": signature}; error or
     * cancel returns "false".
     */
    public static String purchaseGooglePlay(final String jsonContent, final int listener) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String skuName = "";
                String payload = "";
                try {
                    JSONObject json = new JSONObject(jsonContent);
                    skuName = json.getString("id");
                    payload = json.getString("payload");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called outside the try, so it runs even when parsing failed.
                GooglePlayBillingManager.getInstance().purchase(skuName, payload, new InvokeCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        Purchase purchase = (Purchase) obj;
                        String jsonStr = purchase.getOriginalJson();
                        // Null purchase fields become "" so both keys are always present in the
                        // reply.
                        if(jsonStr == null) jsonStr = "";
                        String sigStr = purchase.getSignature();
                        if(sigStr == null) sigStr = "";
                        JSONObject json = new JSONObject();
                        try {
                            json.put("data", jsonStr);
                            json.put("sig", sigStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callLuaFuncAndReleaseListenerOnGLThread(listener,json.toString());
                    }

                    @Override
                    public void onError(int errorCode, String errExtra) {
                        callLuaFuncAndReleaseListenerOnGLThread(listener,"false");
                    }

                    @Override
                    public void onCancel() {
                        callLuaFuncAndReleaseListenerOnGLThread(listener,"false");
                    }
                });
            }
        });
        return "";
    }

    /**
     * Consumes a purchase and replies with its data and signature, or "false" on error or cancel.
     */
    public static String consumeGooglePlay(final String jsonContent, final int listener) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The argument is the SKU string itself, not a JSON object.
                String skuName = jsonContent;
                GooglePlayBillingManager.getInstance().consume(skuName, new InvokeCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        Purchase purchase = (Purchase) obj;
                        JSONObject json = new JSONObject();
                        try {
                            json.put("data", purchase.getOriginalJson());
                            json.put("sig", purchase.getSignature());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callLuaFuncAndReleaseListenerOnGLThread(listener,json.toString());
                    }

                    @Override
                    public void onError(int errorCode, String errExtra) {
                        callLuaFuncAndReleaseListenerOnGLThread(listener,"false");
                    }

                    @Override
                    public void onCancel() {
                        callLuaFuncAndReleaseListenerOnGLThread(listener,"false");
                    }
                });
            }
        });
        return "";
    }

    public static String setupGameCenter(String jsonContent, int listener) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        return "";
    }

    public static String showLeaderBoards(String jsonContent, int listener) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        return "";
    }

    public static String submitScore(String jsonContent, int listener) {
        try {
            JSONObject json = new JSONObject(jsonContent);
            json.getString("id");
            json.getInt("score");
            AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        } catch (JSONException e) {
            LogUtils.e("error", e);
        }
        return "";
    }

    public static String showAchievement(String jsonContent, int listener) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        return "";
    }

    public static String completeAchievement(String jsonContent, int listener) {
        try {
            JSONObject json = new JSONObject(jsonContent);
            json.getString("id");
            AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        } catch (JSONException e) {
            LogUtils.e("error", e);
        }
        return "";
    }

    /**
     * Plays a video described by JSON; "filePath", "noSkip", "posY", "width" and "height" are all
     * required. Missing keys or bad JSON answer "false" at once; otherwise the listener gets
     * "true" when playback completes and "false" when it ends early.
     */
    public static String playVideo(String jsonContent, final int listener) {
        try {
            JSONObject json = new JSONObject(jsonContent);
            final String filePath = json.getString("filePath");
            final boolean noSkip = json.getBoolean("noSkip");
            final int posY = json.getInt("posY");
            final int width = json.getInt("width");
            final int height = json.getInt("height");
            AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoPlayManager.getInstance().playVideo(filePath, noSkip, posY, width, height, new VideoPlayManager.OnVideoFinishListener() {
                        @Override
                        public void onVideoFinish(boolean isComplete) {
                            if(isComplete) {
                                callLuaFuncAndReleaseListenerOnGLThread(listener,"true");
                            } else {
                                callLuaFuncAndReleaseListenerOnGLThread(listener,"false");
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            LogUtils.e("error", e);
            callLuaFuncAndReleaseListenerOnGLThread(listener,"false");
        }
        return "";
    }

    public static String stopVideo(String jsonContent) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoPlayManager.getInstance().stopVideo();
            }
        });
        return "";
    }

    /**
     * Controls the keep-screen-on window flag: "true", in any letter case, sets it, and any other
     * string clears it.
     */
    public static String setLockScreenEnable(final String jsonContent) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Compares the raw argument, so JSON like "\"true\"" with quotes counts as false.
                if(jsonContent.equalsIgnoreCase("true")) {
                    AppActivityDelegate.sAppActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    AppActivityDelegate.sAppActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
        return "";
    }

    /**
     * Copies the argument string verbatim to the clipboard on the UI thread.
     */
    public static String copyToPasteBoard(final String jsonContent) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cmb = (ClipboardManager) AppActivityDelegate.sAppActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(jsonContent);
            }
        });
        return "";
    }

    /**
     * Unlike the copy, the read runs synchronously on the calling thread and returns the clipboard
     * text as its result.
     */
    public static String readFromPasteBoard(String jsonContent) {
        ClipboardManager cmb = (ClipboardManager) AppActivityDelegate.sAppActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        return cmb.getText().toString();
    }

    /**
     * Opens the system share chooser for an image, reading "title" for subject and body text and
     * "path" for the picture, which is first copied through FileUtils.copyFileToSdcard. Any
     * exception, including a missing key, answers "false".
     */
    public static String shareAndroidIntent(final String jsonContent, final int listener) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(jsonContent);
                    String title = json.getString("title");
                    String picture = json.getString("path");
                    // The "url" key must exist; if it is absent, getString throws and the share
                    // reports "false".
                    json.getString("url");

                    String filePath = FileUtils.copyFileToSdcard(picture);

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                    intent.putExtra(Intent.EXTRA_TEXT, title);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppActivityDelegate.sAppActivity.startActivity(Intent.createChooser(intent, "Share"));
                    // "true" means the chooser was launched, not that the user finished sharing.
                    callLuaFuncAndReleaseListenerOnGLThread(listener,"true");
                } catch (Exception e) {
                    callLuaFuncAndReleaseListenerOnGLThread(listener,"false");
                }
            }
        });
        return "";
    }

    /**
     * Shows or hides the banner ad from JSON. "show" and "isTop" are required even when hiding,
     * and "id" only when showing. Parse failures are logged and change nothing.
     */
    public static String showAdmob(final String jsonContent) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(jsonContent);
                    boolean isShow = json.getBoolean("show");
                    boolean isTop = json.getBoolean("isTop");
                    if(isShow) {
                        String id = json.getString("id");
                        AdmobManager.getInstance().showBanner(id, isTop);
                    } else {
                        AdmobManager.getInstance().hideBanner();
                    }
                } catch (JSONException e) {
                    LogUtils.e("error", e);
                }
            }
        });

        return "";
    }

    public static String loadInterstitialAdmob(final String jsonContent) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdmobManager.getInstance().loadInterstitial(jsonContent);
            }
        });
        return "";
    }

    /**
     * Runs synchronously on the calling thread and returns the readiness as the string "true" or
     * "false".
     */
    public static String isInterstitialAdmobReady(final String jsonContent) {
        boolean ret = AdmobManager.getInstance().isInterstitialReady();
        return ret ? "true" : "false";
    }

    /**
     * Reports right after the show attempt whether the interstitial was shown, not when it is
     * closed.
     */
    public static String showInterstitialAdmob(final String jsonContent, final int listener) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean ret = AdmobManager.getInstance().showInterstitial();
                if(ret) {
                    callLuaFuncAndReleaseListenerOnGLThread(listener,"true");
                } else {
                    callLuaFuncAndReleaseListenerOnGLThread(listener,"false");
                }
            }
        });
        return "";
    }

    /**
     * Starts QR scanning with jsonContent passed through. The listener gets the scanned result's
     * string form on success, "false" on error and "" on cancel, so scripts can tell failure from
     * a user abort.
     */
    public static String startQRScanning(final String jsonContent, final int listener) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QRCodeManager.startQRScanning(new InvokeCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        callLuaFuncAndReleaseListenerOnGLThread(listener,obj.toString());
                    }

                    @Override
                    public void onError(int i, String s) {
                        callLuaFuncAndReleaseListenerOnGLThread(listener,"false");
                    }

                    // The empty string signals cancellation, distinct from the "false" used for
                    // errors.
                    @Override
                    public void onCancel() {
                        callLuaFuncAndReleaseListenerOnGLThread(listener,"");
                    }
                }, jsonContent, "");
            }
        });
        return "";
    }

    public static String startQRFromPhoto(String jsonContent, final int listener) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QRCodeManager.startQRFromPhoto(new InvokeCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        callLuaFuncAndReleaseListenerOnGLThread(listener,obj.toString());
                    }

                    @Override
                    public void onError(int i, String s) {
                        callLuaFuncAndReleaseListenerOnGLThread(listener,"false");
                    }

                    @Override
                    public void onCancel() {
                        callLuaFuncAndReleaseListenerOnGLThread(listener,"");
                    }
                });
            }
        });
        return "";
    }

    /**
     * Picks a photo using JSON "filePath", "width" and "height". The listener gets the result's
     * string form, "false" on error or bad JSON, or "" on cancel.
     */
    public static String choosePhoto(final String jsonContent, final int listener) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(jsonContent);
                    String filePath = json.getString("filePath");
                    int width = json.getInt("width");
                    int height = json.getInt("height");
                    AppManager.getInstance().choosePhoto(filePath, width, height, new InvokeCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            callLuaFuncAndReleaseListenerOnGLThread(listener,obj.toString());
                        }

                        @Override
                        public void onError(int i, String s) {
                            callLuaFuncAndReleaseListenerOnGLThread(listener,"false");
                        }

                        @Override
                        public void onCancel() {
                            callLuaFuncAndReleaseListenerOnGLThread(listener,"");
                        }
                    });
                } catch (JSONException e) {
                    LogUtils.e("error", e);
                    callLuaFuncAndReleaseListenerOnGLThread(listener,"false");
                }
            }
        });
        return "";
    }

    /**
     * Uploads a file in a new background thread, not on the UI thread. It needs JSON keys "url",
     * "name", "path", "ctype" and a "data" object whose entries become string form fields. Bad
     * JSON or a missing key answers "false"; otherwise the listener gets the result string,
     * "false" on error or "" on cancel.
     */
    public static String uploadFileN(final String jsonContent, final int listener) {
        new java.lang.Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject json = new JSONObject(jsonContent);
                    final String url = json.getString("url");
                    final String name = json.getString("name");
                    final String path = json.getString("path");
                    final String ctype = json.getString("ctype");
                    final JSONObject data = json.getJSONObject("data");

                    // Each data value is converted with getString, so {"uid":12,"vip":true}
                    // becomes fields uid="12" and vip="true".
                    HashMap<String, String> param = new HashMap<String, String>();
                    if(data != null) {
                        Iterator<String> iterator = data.keys();
                        while(iterator.hasNext()) {
                            String key = iterator.next();
                            param.put(key,data.getString(key));
                        }
                    }

                    AppManager.getInstance().uploadFile(url, name, path, ctype, param, new InvokeCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            callLuaFuncAndReleaseListenerOnGLThread(listener,obj.toString());
                        }

                        @Override
                        public void onError(int i, String s) {
                            callLuaFuncAndReleaseListenerOnGLThread(listener,"false");
                        }

                        @Override
                        public void onCancel() {
                            callLuaFuncAndReleaseListenerOnGLThread(listener,"");
                        }
                    });
                } catch (JSONException e) {
                    LogUtils.e("error", e);
                    callLuaFuncAndReleaseListenerOnGLThread(listener,"false");
                }
            }
        }).start();
        return "";
    }

    /**
     * Hands the argument to the exception reporter on the UI thread.
     */
    public static String uploadStringException(final String jsonContent) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CrabSDKController.getInstance().uploadException(jsonContent);
            }
        });
        // Returns "false" immediately in every case, independent of the report's outcome.
        return "false";
    }

    /**
     * Requests coarse location permission and then a location fix. The listener receives "[a,b]"
     * built from the first two values of the returned list, e.g. "[1.5,2.25]", or "" if permission
     * or the fix fails or is cancelled.
     */
    public static String getLocation(String jsonContent, final int listener) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance().requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION , new InvokeCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        LocationUtils.getInstance(AppActivityDelegate.sAppActivity).getLocation(new InvokeCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                @SuppressWarnings(value = "unchecked")
                                List<Double> ret = (List<Double>)obj;
                                // Assumes the location callback delivers a list of at least two
                                // Doubles; String.valueOf gives Java's default double formatting.
                                String retStr = "["+String.valueOf(ret.get(0))+","+String.valueOf(ret.get(1))+"]";
                                callLuaFuncAndReleaseListenerOnGLThread(listener,retStr);
                            }

                            @Override
                            public void onError(int i, String s) {
                                callLuaFuncAndReleaseListenerOnGLThread(listener,"");
                            }

                            @Override
                            public void onCancel() {
                                callLuaFuncAndReleaseListenerOnGLThread(listener,"");
                            }
                        });

                    }

                    @Override
                    public void onError(int i, String s) {
                        callLuaFuncAndReleaseListenerOnGLThread(listener,"");
                    }

                    @Override
                    public void onCancel() {
                        callLuaFuncAndReleaseListenerOnGLThread(listener,"");
                    }
                });
            }
        });
        return "";
    }

    /**
     * Maps a script permission name to an Android permission: only "location" is recognised, and
     * any other value, null included, maps to INTERNET.
     */
    static String getPermissionStr(String perStr) {
        String permission = Manifest.permission.INTERNET;
        if("location".equals(perStr)) {
            permission = Manifest.permission.ACCESS_COARSE_LOCATION;
        }
        return permission;
    }

    /**
     * Checks synchronously on the calling thread, returning "true" or "false".
     */
    public static String hasPermission(String jsonContent) {
        String permission = getPermissionStr(jsonContent);
        boolean ret = AppManager.getInstance().hasPermission(permission);
        return ret ? "true" : "false";
    }

    /**
     * Requests the mapped permission; the listener gets "true" when granted, "false" on error and
     * "" on cancel.
     */
    public static String requestPermission(final String jsonContent, final int listener) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String permission = getPermissionStr(jsonContent);
                AppManager.getInstance().requestPermission(permission,new InvokeCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        callLuaFuncAndReleaseListenerOnGLThread(listener,"true");
                    }

                    @Override
                    public void onError(int i, String s) {
                        callLuaFuncAndReleaseListenerOnGLThread(listener,"false");
                    }

                    @Override
                    public void onCancel() {
                        callLuaFuncAndReleaseListenerOnGLThread(listener,"");
                    }
                });
            }
        });
        return "";
    }

    public static String getUnreadFeedbackCount(String jsonContent, final int listener) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener handle is passed on without being answered here, so the controller
                // becomes responsible for calling and releasing it.
                YWController.getInstance().requestUnreadCount(listener);
            }
        });
        return "";
    }

    /**
     * Opens the feedback screen with the required "uid" key attached as extra info before opening;
     * bad JSON is only logged.
     */
    public static String openFeedback(String jsonContent) {
        try {
            JSONObject json = new JSONObject(jsonContent);
            final String uid = json.getString("uid");
            AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    YWController.getInstance().addExtInfo("uid",uid);
                    YWController.getInstance().openYW();
                }
            });
        } catch (JSONException e) {
            LogUtils.e("error", e);
        }
        return "";
    }

    public static String startVibrator(String jsonContent) {
        // The argument is a plain decimal count of milliseconds, e.g. "200", parsed on the calling
        // thread before the UI post and widened to long.
        final long milliseconds = Integer.parseInt(jsonContent);
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance().startVibrator(milliseconds);
            }
        });
        return "";
    }

    /**
     * Loads "url" in the web view, with "isClean" passed through; both keys are required, and
     * parse failures are only logged.
     */
    public static String openWebView(String jsonContent) {
        try {
            JSONObject json = new JSONObject(jsonContent);
            final String url = json.getString("url");
            final boolean isClean = json.getBoolean("isClean");
            AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewManager.getInstance().loadUrl(url, isClean);
                }
            });
        } catch (JSONException e) {
            LogUtils.e("error", e);
        }
        return "";
    }

    /**
     * Posts the close to the UI thread and returns "" at once.
     */
    public static String closeWebView(String jsonContent) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewManager.getInstance().close();
            }
        });
        return "";
    }
}
