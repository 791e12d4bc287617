/*
 * Checks how the bridge routes names, which functions it reports as present, how native messages
 * reach a registered listener, and how text is measured for drawing.
 */
package com.caldalin.gameapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import org.cocos2dx.lib.Cocos2dxBitmap;
import org.cocos2dx.lua.LuaNativeBridge;
import org.junit.Test;

public class BridgeTest extends AppTestBase {
    @Test
    public void callsReachTheExtendedClassThenTheBaseAndUnknownNamesAnswerEmpty() {
        // Known names answer their value, and an unknown name answers an empty string with or
        // without a listener.
        assertEquals("false", call("isLoginDy", ""));
        assertEquals("false", call("hasPermission", "location"));
        assertEquals("", call("noSuchFunction", "{}"));
        assertEquals("", answer("noSuchFunction", "{}"));
        // A function that answers directly still gives a listener passed to it an empty answer.
        assertEquals("", answer("isLoginDy", ""));
    }

    @Test
    public void isPlatformFuncExistLooksForEitherForm() {
        // The boolean picks the form looked for: playRewardVideo exists only with a listener,
        // openBrowser only without one.
        assertTrue(LuaNativeBridge.exists("playRewardVideo", true));
        assertFalse(LuaNativeBridge.exists("playRewardVideo", false));
        assertTrue(LuaNativeBridge.exists("openBrowser", false));
        assertTrue(LuaNativeBridge.exists("choosePhoto", true));
        assertFalse(LuaNativeBridge.exists("noSuchFunction", false));
    }

    @Test
    public void nativeMessagesReachTheRegisteredListenerWithoutReleasingIt() {
        // This registered listener is 100; later calls send messages to it, and it stays
        // registered, so it never gets a final answer.
        answer("registerNativeMsgListener", "");
        call("getVideoState", "");
        answer("playRewardVideo", "");
        assertTrue(LuaNativeBridge.received.contains("listener 100: {\"event\":\"adShow\"}"));
        assertTrue(LuaNativeBridge.received.contains("listener 100: {\"event\":\"adDidLoad\"}"));
        assertNull(LuaNativeBridge.answer(100));
    }

    @Test
    public void textIsMeasuredByItsWrappedLines() {
        Paint paint = Cocos2dxBitmap.newPaint("Arial", 20, 1);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // One line's height is descent minus ascent, because ascent is negative.
        int line = fm.descent - fm.ascent;
        int hello = (int) Math.ceil(paint.measureText("Hello"));
        int wide = (int) Math.ceil(paint.measureText("Hello wide"));
        // Two lines give twice the line height, and here the width is that of the wider line.
        assertArrayEquals(new int[] {wide, 2 * line}, LuaNativeBridge.measure("Hello\nHello wide", "Arial", 20, 0, false));
        assertArrayEquals(new int[] {hello, 2 * line}, LuaNativeBridge.measure("Hello wide\r\nHello", "Arial", 20, 0, true));
        // A limit of the width of Hello plus 0.9 can't hold Hello wide on one line, so it wraps
        // into two lines no wider than Hello.
        int[] wrapped = LuaNativeBridge.measure("Hello wide", "Arial", 20, hello + 0.9f, false);
        assertTrue(wrapped[0] <= hello);
        assertEquals(2 * line, wrapped[1]);
        // Empty text measures 0 by 0 in both modes.
        assertArrayEquals(new int[] {0, 0}, LuaNativeBridge.measure("", "Arial", 20, 0, false));
        assertArrayEquals(new int[] {0, 0}, LuaNativeBridge.measure("", "Arial", 20, 0, true));
    }
}
