// Stand-in for the Lime engine's extension base class (Lime is an engine, not served here).
// The host activity sets mainActivity and forwards its lifecycle to each extension.
package org.haxe.extension;

import android.app.Activity;
import android.os.Bundle;

/**
 * Lime's also has mainContext and more hooks.
 */
public class Extension {
    public static Activity mainActivity;

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
