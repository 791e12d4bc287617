/*
 * Signs the player in and out through the sign-in service and remembers whether the last sign-in
 * succeeded. Events go to the event log, either as the fixed enter_game event with the player's
 * fields or as any event the caller builds. Both sign calls answer their callback before they
 * return.
 */
package com.caldalin.gameapp.platform;

import android.app.Activity;

import com.caldalin.gameapp.utils.InvokeCallback;
import com.caldalin.gameapp.utils.LogUtils;
import com.ss.android.account.SignInService;
import com.ss.android.applog.EventLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's sign-in, and the game's events for the event log.
 */
public class ByteSdkManager {
    private static ByteSdkManager instance = null;

    public static ByteSdkManager getInstance() {
        if (instance == null) {
            instance = new ByteSdkManager();
        }
        return instance;
    }

    private boolean isLogin = false;

    public void login(Activity activity, InvokeCallback callback) {
        // A failed sign-in clears isLogin, so an earlier success no longer counts.
        isLogin = SignInService.signIn();
        if (isLogin) {
            callback.onSuccess(null);
        } else {
            callback.onError(0, "sign-in failed");
        }
    }

    public void logout(Activity activity, InvokeCallback callback) {
        SignInService.signOut();
        isLogin = false;
        // Sign-out answers success and clears the flag whatever the service did.
        callback.onSuccess(null);
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void onEnterGame(String snsId, int playerId, String nick, int sex) {
        try {
            // The event's params are the four player fields under fixed keys, e.g.
            // {"snsId":"abc","playerId":7,"nick":"Kim","sex":1}.
            JSONObject params = new JSONObject().put("snsId", snsId).put("playerId", playerId)
                    .put("nick", nick).put("sex", sex);
            EventLog.onEvent("enter_game", params);
        } catch (JSONException e) {
            LogUtils.e("error", e);
        }
    }

    public void sendEvent(String eventId, JSONObject params) {
        EventLog.onEvent(eventId, params);
    }
}
