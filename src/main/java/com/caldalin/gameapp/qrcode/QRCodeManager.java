/*
 * Gives the script a QR code's text from one of two sources. Camera scanning first asks AppManager
 * for the camera permission, then stores the callback in a static slot and opens QRScanActivity.
 * Photo scanning picks an image through AppManager, reads its pixels and decodes them here. Both
 * paths pass refusals, errors and cancels from AppManager on to the caller unchanged.
 */
package com.caldalin.gameapp.qrcode;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.caldalin.gameapp.AppActivityDelegate;
import com.caldalin.gameapp.platform.AppManager;
import com.caldalin.gameapp.utils.InvokeCallback;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Reads QR codes from the camera or from a picked image; the answer is the code's text.
 */
public class QRCodeManager {
    /**
     * One scan at a time: a scan started before the previous callback is taken replaces it.
     */
    private static InvokeCallback scanCallback = null;

    /**
     * Asks for the camera, then opens the scan screen, which shows the two texts.
     */
    public static void startQRScanning(final InvokeCallback callback, final String tip1, final String tip2) {
        AppManager.getInstance().requestPermission(Manifest.permission.CAMERA, new InvokeCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Stored only after the permission is granted, so a refused permission leaves no
                // callback behind.
                scanCallback = callback;
                Intent intent = new Intent(AppActivityDelegate.sAppActivity, QRScanActivity.class)
                        .putExtra("tip1", tip1).putExtra("tip2", tip2);
                AppActivityDelegate.sAppActivity.startActivity(intent);
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    /** The scan's callback, once: later calls get null. */
    static InvokeCallback takeScanCallback() {
        // Clearing the slot means each stored callback is handed out once, even if the scan screen
        // asks twice.
        InvokeCallback callback = scanCallback;
        scanCallback = null;
        return callback;
    }

    public static void startQRFromPhoto(final InvokeCallback callback) {
        AppManager.getInstance().pickImage(new InvokeCallback() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    Bitmap bitmap = AppManager.readBitmap((Uri) obj);
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // One ARGB int per pixel, read row by row with stride width, so a 1000x800
                    // image fills 800,000 entries.
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    String text = decode(new RGBLuminanceSource(width, height, pixels));
                    if (text == null) {
                        // An image without a readable code is an error with code 0, not a cancel.
                        callback.onError(0, "no QR code");
                    } else {
                        callback.onSuccess(text);
                    }
                } catch (Exception e) {
                    callback.onError(0, e.toString());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    /** The text of the QR code in the image, or null when it holds none. */
    static String decode(LuminanceSource source) {
        try {
            // HybridBinarizer turns the luminance into black and white before QRCodeReader looks
            // for a single code.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // ReaderException covers no code found as well as checksum and format failures, and
            // all of them give null.
            return null;
        }
    }
}
