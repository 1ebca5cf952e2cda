/*
 * Runs AdIS under Robolectric as a scripted host. run builds HostActivity, then replays the calls
 * property entry by entry. After each entry it drains the main looper, so posted work such as SDK
 * init completion or callbacks to Haxe is done before the next entry. AdISTest reuses HostActivity
 * and call.
 */
package com.brararen;

import android.app.Activity;
import android.os.Bundle;

import org.haxe.extension.Extension;
import org.haxe.lime.HaxeObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Plays the Lime host: its activity sets Extension.mainActivity, creates AdIS and forwards its
 * lifecycle; each entry of -Dcalls (separated by ';') is a lifecycle word (pause, resume, destroy)
 * or an AdIS static method called as Haxe's JNI does, with the word after it as its argument.
 */
@RunWith(RobolectricTestRunner.class)
public class AdISExample {
    public static class HostActivity extends Activity {
        private final Extension extension = new AdIS();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set before the extension's onCreate, so mainActivity already points at this activity
            // when AdIS's onCreate and any later AdIS call run.
            Extension.mainActivity = this;
            extension.onCreate(savedInstanceState);
        }

        @Override
        protected void onResume() {
            super.onResume();
            extension.onResume();
        }

        @Override
        protected void onPause() {
            super.onPause();
            extension.onPause();
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            extension.onDestroy();
        }
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // AsyncTask work runs on the calling thread at execute time instead of on a pool, so its
        // effects are done when the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() drives create, start, resume and visible, so AdIS has seen onCreate and onResume
        // before the first entry runs.
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        for (String entry : System.getProperty("calls", "").split(";")) {
            String[] words = entry.trim().split("\\s+");
            // A blank entry, as from a trailing ';' or an unset property, splits to one empty word
            // and is skipped.
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + entry.trim());
            switch (words[0]) {
                case "pause":
                    host.pause();
                    break;
                case "resume":
                    host.resume();
                    break;
                case "destroy":
                    // The controller must pause and stop before destroy, and pausing also forwards
                    // onPause to AdIS.
                    host.pause().stop().destroy();
                    break;
                default:
                    call(words);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Picks the first static AdIS method with that name, so overloads are not told apart. Each
     * parameter gets a fresh HaxeObject, words[1] parsed as a boolean, or words[1] as the String
     * itself: "setGdprConsent true" passes Boolean true, and "showBannerAds bottom" passes
     * "bottom". Any parameter that is not a HaxeObject needs a second word, or words[1] throws
     * ArrayIndexOutOfBoundsException.
     */
    static void call(String... words) throws Exception {
        for (Method method : AdIS.class.getDeclaredMethods()) {
            if (method.getName().equals(words[0]) && Modifier.isStatic(method.getModifiers())) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == HaxeObject.class) {
                        args[i] = new HaxeObject();
                    } else if (types[i] == boolean.class) {
                        args[i] = Boolean.parseBoolean(words[1]);
                    } else {
                        args[i] = words[1];
                    }
                }
                method.setAccessible(true);
                method.invoke(null, args);
                return;
            }
        }
        throw new IllegalArgumentException("AdIS has no static method " + words[0]);
    }
}
