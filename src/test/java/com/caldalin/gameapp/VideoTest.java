/*
 * Plays a video through the bridge and checks that its VideoView is the first child of the content
 * view, laid out from posY, width and height. Reaching the end answers "true" and removes the
 * view; a skipping touch, stopVideo or a playback error answers "false".
 */
package com.caldalin.gameapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import org.cocos2dx.lua.LuaNativeBridge;
import org.junit.Test;

public class VideoTest extends AppTestBase {
    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    private VideoView play(boolean noSkip, int listener) {
        LuaNativeBridge.call("playVideo", "{\"filePath\":\"/sdcard/intro.mp4\",\"noSkip\":" + noSkip
                + ",\"posY\":40,\"width\":320,\"height\":180}", listener);
        LuaNativeBridge.idle();
        // Assumes the video is the first and only child of the content root.
        return (VideoView) content().getChildAt(0);
    }

    private static void touch(VideoView video) {
        // A single ACTION_DOWN is enough to count as a touch.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        LuaNativeBridge.idle();
    }

    @Test
    public void aVideoPlaysAtItsPlaceAndAnswersTrueAtItsEnd() {
        VideoView video = play(true, 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) video.getLayoutParams();
        assertEquals(40, params.topMargin);
        assertEquals(320, params.width);
        assertEquals(180, params.height);
        assertEquals("/sdcard/intro.mp4", shadowOf(video).getVideoPath());
        touch(video);
        // With noSkip true the touch is ignored and nothing is answered.
        assertNull(LuaNativeBridge.answer(1));
        // No real playback happens, so the stored completion listener is called by hand.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        LuaNativeBridge.idle();
        assertEquals(0, content().getChildCount());
        assertEquals("true", LuaNativeBridge.answer(1));
    }

    @Test
    public void aTouchStopOrFailureEndsItWithFalse() {
        // With noSkip false a touch ends playback with "false" and removes the view.
        touch(play(false, 2));
        assertEquals("false", LuaNativeBridge.answer(2));
        assertEquals(0, content().getChildCount());
        play(true, 3);
        call("stopVideo", "");
        assertEquals("false", LuaNativeBridge.answer(3));
        // An error of any kind (here what is 1) ends playback the same way as a skip.
        shadowOf(play(true, 4)).getOnErrorListener().onError(null, 1, 0);
        LuaNativeBridge.idle();
        assertEquals("false", LuaNativeBridge.answer(4));
        assertEquals(0, content().getChildCount());
        // Without posY, width and height no view is added.
        LuaNativeBridge.call("playVideo", "{\"filePath\":\"/sdcard/intro.mp4\",\"noSkip\":true}", 5);
        LuaNativeBridge.idle();
        assertEquals(0, content().getChildCount());
    }
}
