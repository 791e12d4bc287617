/*
 * The README's start: starts the app under Robolectric as Android does (the Application, then
 * the launcher activity of the manifest), then plays the script layer's part. Each line of the
 * script file (-Dscript, default stubs/script-example.txt) is tab-separated: a function name, its
 * JSON text and, for a call that takes one, a listener id; or an entry with its parameters:
 * isPlatformFuncExist NAME WITH_LISTENER, calculateStringSize or calculateStringLastLineSize
 * TEXT FONT SIZE WIDTH (\n in TEXT is a line break); or "jni", a static method of
 * Cocos2dxPlatformUtils and its one text argument if it takes one, called directly as the engine's
 * JNI calls the device getters and the user readers. Each return and each answer that reaches the script layer is printed.
 * -Durl=... opens the app with that URL.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.caldalin.gameapp.platform.Cocos2dxPlatformUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScriptConsole {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (System.getProperty("url") != null) {
            launch.setData(Uri.parse(System.getProperty("url")));
        }
        Activity game = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "stubs/script-example.txt")))) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            System.out.println("lua -> " + String.join(" ", f));
            if (f[0].equals("isPlatformFuncExist")) {
                print(LuaNativeBridge.exists(f[1], Boolean.parseBoolean(f[2])));
            } else if (f[0].equals("jni")) {
                Class<?>[] types = new Class<?>[f.length - 2];
                Arrays.fill(types, String.class);
                print(Cocos2dxPlatformUtils.class.getMethod(f[1], types).invoke(null, (Object[]) Arrays.copyOfRange(f, 2, f.length)));
            } else if (f[0].startsWith("calculateString")) {
                print(Arrays.toString(LuaNativeBridge.measure(f[1].replace("\\n", "\n"), f[2], Integer.parseInt(f[3]),
                        Float.parseFloat(f[4]), f[0].equals("calculateStringLastLineSize"))));
            } else if (f.length > 2) {
                LuaNativeBridge.call(f[0], f[1], Integer.parseInt(f[2]));
            } else {
                print(LuaNativeBridge.call(f[0], f.length > 1 ? f[1] : ""));
            }
            LuaNativeBridge.idle();
            runStartedScreens(game);
        }
    }

    /**
     * Runs each of the app's own screens that the activity started for a result and hands the
     * result back to it, as Android does; other started screens are only printed.
     */
    public static void runStartedScreens(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started;
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            System.out.println("started " + started.intent);
            if (started.intent.getComponent() != null) {
                Activity screen = Robolectric.buildActivity(activityClass(started.intent), started.intent).setup().get();
                shadow.receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                LuaNativeBridge.idle();
            }
        }
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws Exception {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    private static void print(Object ret) {
        System.out.println("lua <- return " + ret);
    }
}
