/*
 * Stand-in for the vivo ad SDK (not served by any registry): keeps the app id it is started with.
 */
package com.vivo.mobilead.manager;

import android.app.Application;
import android.util.Log;

public class VivoAdManager {
    private static final VivoAdManager instance = new VivoAdManager();
    public String appId;

    public static VivoAdManager getInstance() {
        return instance;
    }

    public void init(Application application, String appId) {
        this.appId = appId;
        Log.d("VivoAdManager", "init " + appId);
    }
}
