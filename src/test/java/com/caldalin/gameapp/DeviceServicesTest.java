/*
 * Covers the calls that need the user or a device service: permissions, vibration, photo picking,
 * file upload, location and sharing. Native graphics mode makes bitmaps really encode and decode,
 * so the saved photo's size can be checked. User replies come from the base class helpers, and the
 * upload test runs a local HTTP server on a free port.
 */
package com.caldalin.gameapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Vibrator;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lua.LuaNativeBridge;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Native graphics lets the picked PNG and the saved photo be read back with their real pixel
 * sizes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceServicesTest extends AppTestBase {
    @Test
    public void permissionsAreAskedOfTheUser() {
        // location maps to the coarse location permission, and the request answers only after the
        // user replies, so it is null right after the call.
        assertEquals("false", call("hasPermission", "location"));
        assertEquals(null, answer("requestPermission", "location"));
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        userAnswersPermission(false);
        // The denied request was made through answer, so its listener is 100.
        assertEquals("false", LuaNativeBridge.answer(100));
        // A second request with id 1 is granted; afterwards both the check and a new request
        // answer true.
        LuaNativeBridge.call("requestPermission", "location", 1);
        userAnswersPermission(true);
        assertEquals("true", LuaNativeBridge.answer(1));
        assertEquals("true", call("hasPermission", "location"));
        assertEquals("true", answer("requestPermission", "location"));
    }

    @Test
    public void theVibratorRunsTheAskedMilliseconds() {
        call("startVibrator", "300");
        // The vibrator runs for the number of milliseconds passed as the argument.
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void aChosenPhotoIsSavedAtTheAskedSize() throws Exception {
        // A 40 by 30 PNG is picked and saved at 16 by 8 to the given path, and the listener gets
        // that path.
        File picked = png(activity, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        String path = new File(activity.getFilesDir(), "avatar.jpg").getPath();
        LuaNativeBridge.call("choosePhoto", "{\"filePath\":\"" + path + "\",\"width\":16,\"height\":8}", 1);
        LuaNativeBridge.idle();
        userPicks(picked);
        assertEquals(path, LuaNativeBridge.answer(1));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(16, saved.getWidth());
        assertEquals(8, saved.getHeight());
        LuaNativeBridge.call("choosePhoto", "{\"filePath\":\"" + path + "\",\"width\":16,\"height\":8}", 2);
        LuaNativeBridge.idle();
        // Cancelling the picker answers an empty string.
        userPicks(null);
        assertEquals("", LuaNativeBridge.answer(2));
    }

    private String upload(String url, String path) throws Exception {
        // The form carries the file under the field shot with the given content type, plus the
        // extra field uid with value 7.
        LuaNativeBridge.call("uploadFileN", "{\"url\":\"" + url + "\",\"name\":\"shot\",\"path\":\"" + path
                + "\",\"ctype\":\"image/png\",\"data\":{\"uid\":7}}", 3);
        // The answer is polled because it does not arrive within one idle: up to 250 tries 20 ms
        // apart, about 5 seconds, running posted work each time.
        for (int i = 0; i < 250 && LuaNativeBridge.answer(3) == null; i++) {
            Thread.sleep(20);
            LuaNativeBridge.idle();
        }
        return LuaNativeBridge.answer(3);
    }

    @Test
    public void aFileIsUploadedAsFormDataAndAFailingServerAnswersFalse() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/up", exchange -> {
            InputStream in = exchange.getRequestBody();
            byte[] body = in.readAllBytes();
            // The reply gives the body length and whether the multipart body holds the uid field
            // with value 7 and the file part named shot with filename f.png and its content type.
            byte[] reply = ("got " + body.length + " " + new String(body).contains("name=\"uid\"\r\n\r\n7")
                    + " " + new String(body).contains("name=\"shot\"; filename=\"f.png\"\r\nContent-Type: image/png")).getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.createContext("/fail", exchange -> {
            // Status 500 with length -1 sends no body, and the upload answers false.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        File file = new File(activity.getFilesDir(), "f.png");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertTrue(upload(base + "/up", file.getPath()).matches("got \\d+ true true"));
            LuaNativeBridge.received.clear();
            assertEquals("false", upload(base + "/fail", file.getPath()));
        } finally {
            // Stopped even when an assertion fails, so the port does not stay bound.
            server.stop(0);
        }
    }

    @Test
    public void theLocationIsGivenOnceAllowed() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled with a fixed position of latitude 31.25 and longitude
        // 121.5.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(31.25);
        location.setLongitude(121.5);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
        LuaNativeBridge.call("getLocation", "", 1);
        LuaNativeBridge.idle();
        // A denied permission answers an empty string, and a granted one answers the position as a
        // JSON array.
        userAnswersPermission(false);
        assertEquals("", LuaNativeBridge.answer(1));
        LuaNativeBridge.call("getLocation", "", 2);
        LuaNativeBridge.idle();
        userAnswersPermission(true);
        assertEquals("[31.25,121.5]", LuaNativeBridge.answer(2));
    }

    @Test
    public void aSharedPictureIsCopiedAndOffered() throws Exception {
        File picture = new File(activity.getFilesDir(), "score.png");
        Files.write(picture.toPath(), new byte[] {9, 8, 7});
        // The picture is offered through a chooser whose inner intent carries the title as text
        // and a copy of the file as the stream.
        assertEquals("true", answer("shareAndroidIntent", "{\"title\":\"My score\",\"path\":\"" + picture + "\",\"url\":\"\"}"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My score", send.getStringExtra(Intent.EXTRA_TEXT));
        File copy = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The copy has a different path but the same 3 bytes.
        assertTrue(!copy.equals(picture) && copy.length() == 3);
        // A path that does not exist answers false.
        assertEquals("false", answer("shareAndroidIntent", "{\"title\":\"t\",\"path\":\"/no/such.png\",\"url\":\"\"}"));
    }
}
