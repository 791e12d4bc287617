/*
 * Shows the camera preview under two hint texts from the launching intent and decodes preview
 * frames until one yields text. onResume opens the camera and onPause releases it, so the camera
 * is held only while the screen is in front. All three answers go to the callback from
 * QRCodeManager.takeScanCallback: success from a decoded frame, an error when starting the camera
 * throws, and cancel from onDestroy.
 */
package com.caldalin.gameapp.qrcode;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.TextView;

import com.caldalin.gameapp.R;
import com.caldalin.gameapp.utils.InvokeCallback;
import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * The scan screen: the camera's preview and two texts. It answers with the first QR code that a
 * frame holds; leaving it first answers cancel, a camera that can't be opened an error.
 */
@SuppressWarnings("deprecation")
public class QRScanActivity extends Activity implements Camera.PreviewCallback {
    /**
     * Set by onResume and cleared by onPause, so a camera that opened but then failed to start is
     * still released.
     */
    private Camera camera = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_scan);
        ((TextView) findViewById(R.id.qr_text_tip1)).setText(getIntent().getStringExtra("tip1"));
        ((TextView) findViewById(R.id.qr_text_tip2)).setText(getIntent().getStringExtra("tip2"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(((SurfaceView) findViewById(R.id.capture_preview)).getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            InvokeCallback callback = QRCodeManager.takeScanCallback();
            if (callback != null) {
                callback.onError(0, "camera: " + e);
            }
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Removing the callback first keeps frames from reaching onPreviewFrame once the
            // camera is stopped and released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InvokeCallback callback = QRCodeManager.takeScanCallback();
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The source reads the first width times height bytes, which in the default NV21 preview
        // format are the Y plane; a 640 by 480 preview uses 307200 bytes.
        String text = QRCodeManager.decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false));
        // takeScanCallback is called only for a decoded frame, so frames with no code leave it
        // untouched.
        InvokeCallback callback = text == null ? null : QRCodeManager.takeScanCallback();
        if (callback != null) {
            callback.onSuccess(text);
            finish();
        }
    }
}
