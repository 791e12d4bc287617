/*
 * Before each test the bridge's received messages and the fake store are emptied and a fresh
 * activity is started. The helpers run the bridge's queued work with idle after each call and act
 * as the user would: answering a permission dialog or picking a file. Listener ids from answer
 * start at 100 for each test, so the first listener in a test is 100.
 */
package com.caldalin.gameapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.vending.billing.PlayStore;

import org.cocos2dx.lua.LuaNativeBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does (the Application, then the game activity) and calls it as the
 * script layer does, through LuaNativeBridge.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected AppActivity activity;
    /**
     * Ids from answer count up from 100 and stay clear of the small fixed ids that tests pass to
     * LuaNativeBridge.call directly.
     */
    private int nextListener = 100;

    @Before
    public void startApp() {
        // Both hold static state that outlives a test, so they are emptied first.
        LuaNativeBridge.received.clear();
        PlayStore.clear();
        activity = start(new Intent());
    }

    protected AppActivity start(Intent intent) {
        // setup runs create, start and resume, so the returned activity is in front.
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    /** A call that answers at once, after the work it posted has run. */
    protected String call(String funcName, String json) {
        String ret = LuaNativeBridge.call(funcName, json);
        LuaNativeBridge.idle();
        return ret;
    }

    /** A call with a listener: the answer that the listener got, or null. */
    protected String answer(String funcName, String json) {
        int listener = nextListener++;
        LuaNativeBridge.call(funcName, json, listener);
        LuaNativeBridge.idle();
        return LuaNativeBridge.answer(listener);
    }

    protected void userAnswersPermission(boolean grant) {
        // Answers the last permission request made by the activity.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) {
            // Granting in the shadow application also makes later permission checks pass, not only
            // the result callback.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // The result is built as the framework's own result intent, with the permission names and
        // results under its extra keys; the results array holds one entry, matching a
        // single-permission request.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // The activity's non-public dispatch method is called by reflection with the request's
        // code, as the system calls it after the dialog closes.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
        LuaNativeBridge.idle();
    }

    /** The user picks the file in the system's picker, or nothing when it is null. */
    protected void userPicks(File picked) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Fails unless the activity last started for a result is a content picker.
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        // A null file gives RESULT_CANCELED with no data; otherwise RESULT_OK with the file's file
        // URI.
        shadowOf(activity).receiveResult(started.intent, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picked == null ? null : new Intent().setData(Uri.fromFile(picked)));
        LuaNativeBridge.idle();
    }

    protected static File png(Context context, Bitmap bitmap) throws Exception {
        File file = File.createTempFile("picked", ".png", context.getCacheDir());
        OutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        // Only the message text is kept, for the given tag, in the order it was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
