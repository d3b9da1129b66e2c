// Stand-in for the Cocos2d-x engine's Java base activity (the engine is not available here): it keeps
// the running activity for getContext() and, like the engine, loads the game's native library, here
// the native stand-in built from stubs/c/cocos2dcpp.c.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike the engine's Cocos2dxActivity, onCreate here builds no GL surface view or
        // renderer.
        super.onCreate(savedInstanceState);
        System.loadLibrary("cocos2dcpp");
        sContext = this;
    }
}
