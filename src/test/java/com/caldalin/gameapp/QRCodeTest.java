/*
 * Tests both QR paths through LuaNativeBridge, each answering the listener id it was called with:
 * the scan screen decodes camera preview frames, and the photo path decodes a picked image.
 * Answers are read after idle, since the work runs on posted tasks.
 */
package com.caldalin.gameapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.widget.TextView;

import com.caldalin.gameapp.qrcode.QRScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.cocos2dx.lua.LuaNativeBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics keeps real pixels in the Bitmap, which the picked-image decode needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@SuppressWarnings("deprecation")
public class QRCodeTest extends AppTestBase {
    private static BitMatrix code(String text, int width, int height) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
    }

    /**
     * The scan first asks for the CAMERA permission; only once it is granted is QRScanActivity
     * started, and Robolectric merely records that intent, so it is built into a live activity
     * here.
     */
    private ActivityController<QRScanActivity> openScanScreen(int listener) {
        LuaNativeBridge.call("startQRScanning", "Point at a code", listener);
        LuaNativeBridge.idle();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        userAnswersPermission(true);
        Intent started = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(QRScanActivity.class, started).setup();
    }

    @Test
    public void theFirstFrameWithACodeAnswersItsText() throws Exception {
        ActivityController<QRScanActivity> screen = openScanScreen(1);
        assertEquals("Point at a code", ((TextView) screen.get().findViewById(R.id.qr_text_tip1)).getText().toString());
        Camera camera = ReflectionHelpers.getField(screen.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A preview frame is NV21: a width*height luminance plane followed by half as many chroma
        // bytes; a 640×480 preview needs 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        shadowOf(camera).invokePreviewCallback(frame);
        // An all-zero frame holds no code, so nothing is answered yet.
        assertNull(LuaNativeBridge.answer(1));
        BitMatrix code = code("room-42", size.width, size.height);
        // The code is painted into the luminance plane only, with dark modules 0 and light ones
        // 255.
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        LuaNativeBridge.idle();
        assertEquals("room-42", LuaNativeBridge.answer(1));
        // The screen closes itself once it has answered.
        assertEquals(true, screen.get().isFinishing());
    }

    @Test
    public void leavingTheScanScreenAnswersEmpty() {
        openScanScreen(2).pause().stop().destroy();
        LuaNativeBridge.idle();
        // Leaving without a code answers an empty text, unlike null, which means no answer yet.
        assertEquals("", LuaNativeBridge.answer(2));
    }

    @Test
    public void aPickedImageAnswersItsCodeOrFalseOrEmpty() throws Exception {
        BitMatrix code = code("gift-7", 200, 200);
        Bitmap image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                image.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // A decodable image answers its text, a blank white one answers "false", and a cancelled
        // pick answers an empty text.
        LuaNativeBridge.call("startQRFromPhoto", "", 1);
        userPicks(png(activity, image));
        assertEquals("gift-7", LuaNativeBridge.answer(1));
        image.eraseColor(Color.WHITE);
        LuaNativeBridge.call("startQRFromPhoto", "", 2);
        userPicks(png(activity, image));
        assertEquals("false", LuaNativeBridge.answer(2));
        LuaNativeBridge.call("startQRFromPhoto", "", 3);
        userPicks(null);
        assertEquals("", LuaNativeBridge.answer(3));
    }
}
