// Stand-in for the Unity engine's UnityPlayer (the engine is not available here): only the members
// this project calls. A message to the game is written to the log (tag "Unity") instead.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /** The Unity game's activity; the Unity side sets it, as the engine does. */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
