/*
 * Serves the script's requests for device services through the activity stored by
 * AppActivityDelegate: permission checks and requests, vibration, picking an image, saving a
 * picked photo at a given size, and multipart file upload. Permission requests and image picks
 * each keep one pending callback, which the matching result forwarded by AppActivityDelegate
 * takes, clears and answers once. choosePhoto and QRCodeManager build on pickImage, and readBitmap
 * is shared with QRCodeManager. uploadFile runs its request in the calling thread and answers
 * before it returns.
 */
package com.caldalin.gameapp.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Vibrator;

import com.caldalin.gameapp.AppActivityDelegate;
import com.caldalin.gameapp.utils.FileUtils;
import com.caldalin.gameapp.utils.InvokeCallback;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * The device's services that the script asks for: permissions, the vibrator, the image picker
 * and file upload. Answers of the user reach it through the activity's results.
 */
public class AppManager {
    /**
     * Request codes that tell this manager's results apart from the billing manager's 10001.
     */
    static final int REQUEST_PERMISSION = 20001;
    static final int REQUEST_PICK_IMAGE = 20002;

    private static AppManager instance = null;

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    private InvokeCallback permissionCallback = null;
    private InvokeCallback pickCallback = null;

    public boolean hasPermission(String permission) {
        // True only when the permission is granted at the moment of the call; nothing is cached.
        return AppActivityDelegate.sAppActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Success at once when granted already; else the user is asked, and a refusal is an error.
     */
    public void requestPermission(String permission, InvokeCallback callback) {
        if (hasPermission(permission)) {
            // Passes the permission name on this path, but onRequestPermissionsResult passes null
            // after the user grants it.
            callback.onSuccess(permission);
            return;
        }
        // One pending request at a time: a new request replaces the stored callback, and only the
        // newer one is answered.
        permissionCallback = callback;
        AppActivityDelegate.sAppActivity.requestPermissions(new String[] {permission}, REQUEST_PERMISSION);
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION || permissionCallback == null) {
            return;
        }
        InvokeCallback callback = permissionCallback;
        permissionCallback = null;
        // Only the first result counts, since one permission is requested at a time; an empty
        // array, as when the request is interrupted, counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onSuccess(null);
        } else {
            // The error code is PERMISSION_DENIED, which is -1.
            callback.onError(PackageManager.PERMISSION_DENIED, "permission refused");
        }
    }

    public void startVibrator(long milliseconds) {
        Vibrator vibrator = (Vibrator) AppActivityDelegate.sAppActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    /**
     * Lets the user pick an image with the system's picker: success with its Uri, cancel when
     * nothing is picked.
     */
    public void pickImage(InvokeCallback callback) {
        // Replaces any pick still pending, so only the newest callback is answered.
        pickCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        AppActivityDelegate.sAppActivity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE || pickCallback == null) {
            return;
        }
        InvokeCallback callback = pickCallback;
        pickCallback = null;
        // A picker closed with nothing chosen, or a result without a Uri, is a cancel.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            callback.onSuccess(data.getData());
        } else {
            callback.onCancel();
        }
    }

    /**
     * The picked image, scaled to width x height, saved at filePath (PNG for a ".png" path, else
     * JPEG); success passes the path.
     */
    public void choosePhoto(final String filePath, final int width, final int height, final InvokeCallback callback) {
        pickImage(new InvokeCallback() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    Bitmap picked = readBitmap((Uri) obj);
                    // Scales to exactly width x height without keeping the aspect ratio, e.g. a
                    // 400x300 image scaled to 100x100 is squashed.
                    Bitmap scaled = Bitmap.createScaledBitmap(picked, width, height, true);
                    OutputStream out = new FileOutputStream(filePath);
                    // The format follows the path's extension, case-insensitive: "a.PNG" gives
                    // PNG, while "a.jpg" or any other gives JPEG; quality 90 only affects JPEG.
                    scaled.compress(filePath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
                            : Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                    callback.onSuccess(filePath);
                } catch (Exception e) {
                    // Any read, decode or write failure is an error with code 0, while a cancel or
                    // error from the picker passes through unchanged.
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

    public static Bitmap readBitmap(Uri uri) throws Exception {
        InputStream in = AppActivityDelegate.sAppActivity.getContentResolver().openInputStream(uri);
        // decodeStream returns null for data that is not an image, which the check below turns
        // into an exception.
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        if (bitmap == null) {
            throw new IllegalArgumentException("not an image: " + uri);
        }
        return bitmap;
    }

    /**
     * Posts the file as multipart form data, under the field name with the type ctype, and each
     * param as a field. Success passes the reply's body; a failed request is an error.
     */
    public void uploadFile(String url, String name, String path, String ctype, Map<String, String> params,
            InvokeCallback callback) {
        // A random UUID as the boundary makes a clash with the file's bytes unlikely.
        String boundary = UUID.randomUUID().toString();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            // Each param is written as its own text part before the file part; params may be empty
            // but not null.
            for (Map.Entry<String, String> param : params.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
            }
            // The part's file name is the path after its last slash, e.g. /sdcard/a/b.jpg gives
            // b.jpg; a path without a slash is used whole, since lastIndexOf gives -1.
            String fileName = path.substring(path.lastIndexOf('/') + 1);
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
                    + fileName + "\"\r\nContent-Type: " + ctype + "\r\n\r\n").getBytes("UTF-8"));
            FileUtils.copy(new FileInputStream(path), out);
            // The closing boundary, with its trailing "--", ends the multipart body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            // Reading the response code sends the request and waits for the reply.
            int code = connection.getResponseCode();
            // A status of 400 or above is an error with that status and its message; any lower
            // status reads the body as UTF-8 text.
            if (code >= 400) {
                callback.onError(code, connection.getResponseMessage());
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            FileUtils.copy(connection.getInputStream(), body);
            callback.onSuccess(body.toString("UTF-8"));
        } catch (Exception e) {
            callback.onError(0, e.toString());
        }
    }
}
