/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not part of this project): an
 * Activity whose GL thread is one thread that runs the posted work in order.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

public class Cocos2dxActivity extends Activity {
    public static final HandlerThread GL_THREAD = new HandlerThread("GLThread");
    private static Handler glHandler;

    public void runOnGLThread(Runnable runnable) {
        synchronized (GL_THREAD) {
            if (glHandler == null) {
                GL_THREAD.start();
                glHandler = new Handler(GL_THREAD.getLooper());
            }
        }
        glHandler.post(runnable);
    }
}
