/*
 * Stand-in for the native half of Cocos2dxPlatformUtils, the engine's C++ and Lua side (not part
 * of this project). Its four native methods receive the answers for the script layer, which are
 * printed and kept in order; the other methods call the JNI entries as the Lua engine does:
 * parameters into JniUtils, the entry, the results read back. Robolectric installs it as a shadow
 * (src/test/resources/robolectric.properties).
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.caldalin.gameapp.platform.Cocos2dxPlatformUtils;
import com.caldalin.gameapp.platform.JniUtils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(Cocos2dxPlatformUtils.class)
public class LuaNativeBridge {
    /** What the script layer received, one line a call. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private static void receive(String line) {
        System.out.println("lua <- " + line);
        received.add(line);
    }

    @Implementation
    protected static void nativeCallLuaFunction(String name, String arg) {
        receive("function " + name + ": " + arg);
    }

    @Implementation
    protected static void nativeCallLuaFuncWithListener(int listener, String arg) {
        receive("listener " + listener + ": " + arg);
    }

    @Implementation
    protected static void nativeCallLuaFuncAndReleaseListener(int listener, String arg) {
        receive("listener " + listener + " released: " + arg);
    }

    @Implementation
    protected static void nativeReleaseListener(int listener) {
        receive("listener " + listener + " released");
    }

    /** The final answer that the listener received, or null while it has none. */
    public static String answer(int listener) {
        String prefix = "listener " + listener + " released: ";
        synchronized (received) {
            for (String line : received) {
                if (line.startsWith(prefix)) {
                    return line.substring(prefix.length());
                }
            }
        }
        return null;
    }

    public static String call(String funcName, String json) {
        JniUtils.setParams(funcName, json);
        Cocos2dxPlatformUtils.callPlatformFunction();
        return (String) JniUtils.getRet(1);
    }

    public static void call(String funcName, String json, int listener) {
        JniUtils.setParams(funcName, json, listener);
        Cocos2dxPlatformUtils.callPlatformFuncWithScriptListener();
    }

    public static boolean exists(String funcName, boolean withListener) {
        JniUtils.setParams(funcName, withListener);
        Cocos2dxPlatformUtils.isPlatformFuncExist();
        return (Boolean) JniUtils.getRet(1);
    }

    /** Width and height of the text, of all its lines or (lastLine) of its last one. */
    public static int[] measure(String text, String fontName, int fontSize, float width, boolean lastLine) {
        if (lastLine) {
            JniUtils.setParams(text, fontName, fontSize, width);
            Cocos2dxPlatformUtils.calculateStringLastLineSize();
        } else {
            JniUtils.setParams(text.getBytes(), fontName, fontSize, width);
            Cocos2dxPlatformUtils.calculateStringSize();
        }
        return new int[] {(Integer) JniUtils.getRet(1), (Integer) JniUtils.getRet(2)};
    }

    /** Runs the work posted to the UI and GL threads until both are idle. */
    public static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Cocos2dxActivity.GL_THREAD.isAlive()) {
                shadowOf(Cocos2dxActivity.GL_THREAD.getLooper()).idle();
            }
        }
    }
}
