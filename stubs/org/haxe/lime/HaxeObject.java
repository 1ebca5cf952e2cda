// Stand-in for the Lime engine's handle on a Haxe object; the real one runs Haxe code.
// This one logs each call it receives, so a run shows what the Haxe side would get.
package org.haxe.lime;

import android.util.Log;

public class HaxeObject {
    public Object call2(String function, Object arg0, Object arg1) {
        Log.d("HaxeObject", function + " " + arg0 + " " + arg1);
        return null;
    }
}
