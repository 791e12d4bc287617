/*
 * Checks feedback calls made through the test base: an exception text becomes crash-report log
 * lines, the feedback screen opens only for a payload that has a uid, and the unread count follows
 * FeedbackService.addReply.
 */
package com.caldalin.gameapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.alibaba.feedback.FeedbackService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class FeedbackTest extends AppTestBase {
    @Test
    public void anExceptionTextReachesTheCrashReports() {
        assertEquals("false", call("uploadStringException", "lua: attempt to index nil"));
        // CrashReporter logs its init line before any upload, so index 0 is the init line and
        // index 1 is the report.
        assertEquals("init YOUR_BAIDU_CRAB_KEY", logs("Crab").get(0));
        assertEquals("upload lua: attempt to index nil", logs("Crab").get(1));
    }

    @Test
    public void theFeedbackScreenShowsTheUid() {
        call("openFeedback", "{\"name\":\"Ann\"}");
        // A payload without a uid opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        call("openFeedback", "{\"uid\":\"u-77\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The message is the JSON text of the pairs, so a contains check passes even when other
        // pairs sit next to uid.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("\"uid\":\"u-77\""));
    }

    @Test
    public void theUnreadCountIsAnsweredOnce() {
        // The count is a static field of FeedbackService and may be above zero from earlier tests,
        // so it is read first and the check is relative.
        int before = Integer.parseInt(answer("getUnreadFeedbackCount", ""));
        FeedbackService.addReply();
        assertEquals(String.valueOf(before + 1), answer("getUnreadFeedbackCount", ""));
    }
}
