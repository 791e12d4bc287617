/*
 * Runs the game engine's activity and hands each lifecycle step and each result it receives to
 * AppActivityDelegate, which passes them on to the platform managers.
 */
package com.caldalin.gameapp;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: the engine runs in it, and its lifecycle goes to AppActivityDelegate.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the engine's own setup, so the delegate records an activity that is already
        // created.
        AppActivityDelegate.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppActivityDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppActivityDelegate.onPause();
    }

    @Override
    protected void onDestroy() {
        // The delegate runs before the engine's teardown here, the reverse of the other steps, so
        // the ad manager still gets a live activity.
        AppActivityDelegate.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppActivityDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and the grant results are passed on; the permission names are
        // dropped.
        AppActivityDelegate.onRequestPermissionsResult(requestCode, grantResults);
    }
}
