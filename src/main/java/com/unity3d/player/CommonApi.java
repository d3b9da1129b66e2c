/*
 * Closes the current activity and returns data to the activity that started it. OpenActivity puts
 * szUserLoginData in the result intent under "UNITY_DATA", sets RESULT_OK and finishes
 * UnityPlayer.currentActivity; strActivityName is only logged.
 */
package com.unity3d.player;

import android.content.Intent;
import android.util.Log;

public class CommonApi {
    public final static String TAG = CommonApi.class.getSimpleName() + " ";

    public static void OpenActivity(String strActivityName, String szUserLoginData) {
        Log.d(TAG, "OpenActivity,strActivityName="+strActivityName);
        try {
            Intent intent = new Intent();
            intent.putExtra("UNITY_DATA", szUserLoginData);
            UnityPlayer.currentActivity.setResult(UnityPlayer.currentActivity.RESULT_OK, intent);
            UnityPlayer.currentActivity.finish();
        }catch (Exception e) {
            Log.d(TAG,"OpenActivity Exception: "+e.getMessage());
        }
    }
}
