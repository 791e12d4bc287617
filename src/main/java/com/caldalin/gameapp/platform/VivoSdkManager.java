/*
 * Lazily created singleton around VivoUnionSDK. onAppCreate initializes the SDK with APP_ID and
 * catches any exception, so application startup continues even if init fails. onAppExit runs the
 * SDK's exit flow and maps a confirm to callback.onSuccess(null) and a cancel to
 * callback.onCancel. It never calls onError. Logging goes to the "BEE" tag, plus printStatusMsg
 * under the class-name tag.
 */
package com.caldalin.gameapp.platform;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.caldalin.gameapp.utils.InvokeCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

public class VivoSdkManager {
    private static final String TAG = VivoSdkManager.class.getSimpleName();

    private String APP_ID = "YOUR_VIVO_APP_ID";

    private static VivoSdkManager instance = null;

    public static VivoSdkManager getInstance() {
        if (instance == null) {
            instance = new VivoSdkManager();
        }

        return instance;
    }

    public void onAppCreate(Application app) {
        Log.d("BEE", "[VidoSdkManager::onAppCreate] ready to initsdk: " + APP_ID);
        try {
            printStatusMsg("init vivo sdk");
            // Any exception thrown here is caught below and only logged, so callers cannot detect
            // a failed init.
            VivoUnionSDK.initSdk(app, APP_ID, false);
            Log.d("BEE", "[VidoSdkManager::onAppCreate] init: " + APP_ID);
        } catch (Exception e) {
            printStatusMsg("init vivo sdk " + e.toString());
            Log.d("BEE", "[VidoSdkMlsanager::onAppCreate] failed to initsdk: " + e.toString());
        }
        Log.d("BEE", "[VidoSdkManager::onAppCreate] finished to initsdk: " + APP_ID);
    }

    public void onAppExit(Activity activity, final InvokeCallback callback) {

        Log.d("BEE", "[VivoSDK::onAppExit] onExit!!!!");
        VivoUnionSDK.exit(activity, new VivoExitCallback() {
            @Override
            public void onExitConfirm() {
                /**
                 *游戏选择退出后，需要做的操作
                 */
                Log.d("BEE", "[VivoSDK::onAppExit] succ!!!!");
                // callback must be non-null, or this throws a NullPointerException. A null result
                // is passed on success.
                callback.onSuccess(null);
            }

            @Override
            public void onExitCancel() {
                /**
                 *游戏选择取消后，需要做的操作
                 */
                Log.d("BEE", "[VivoSDK::onAppExit] cancel!!!!");
                callback.onCancel();
            }
        });
        // This logs when exit returns, which need not be after either callback has fired.
        Log.d("BEE", "[VivoSDK::onAppExit] onExit called!!!!");
    }

    private void printStatusMsg(String txt) {
        // Null text is dropped. Otherwise the line reads "VivoSdkManager <txt>".
        if (txt != null) {
            Log.d(TAG, TAG + " " + txt);
        }
    }
}
