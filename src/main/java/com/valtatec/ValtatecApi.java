/*
 * Launches other activities from the Cocos side and waits for their results. OpenActivity starts a
 * class named at runtime with request code START_UNITY_ACTIVITY and a "UNITY_DATA" extra.
 * OpenH5Game starts a fixed class with the URL, orientation flag and data under
 * START_H5Game_ACTIVITY. Results come back through ValtatecAndroidActivity.onActivityResult, which
 * matches these codes.
 */
package com.valtatec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.safedk.android.utils.Logger;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ValtatecApi {
    static String TAG = "cocos2dx ValtatecApi ";

    // Get main activity 
    public static Context GetActivity() {
        return (Cocos2dxActivity.getContext());
    }
    
    public static void OpenActivity(String strActivityName,String szData) {
       System.out.println("cocos ValtatecApi OpenActivity,strActivityName=" + strActivityName+", szData="+szData);

       try {
            // A class name that cannot be found, or a context that is not an Activity, lands in
            // the catch. Nothing is launched and no result callback follows.
            Intent intent = new Intent(GetActivity(), Class.forName(strActivityName));
			// REORDER_TO_FRONT brings an already running instance of the target forward instead of
			// creating a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("UNITY_DATA", szData);
            safedk_Activity_startActivityForResult((Activity)GetActivity(), intent, ValtatecAndroidActivity.START_UNITY_ACTIVITY);
        } catch (Exception e) {
            System.out.println("cocos OpenActivity Exception: "+e.getMessage());
        }
    }

    public static void OpenH5Game(String strH5Url,String szData,String iPortrail) {
        System.out.println("cocos "+ "OpenH5Game strH5Url=" + strH5Url+", szData="+szData);
        try {
            Intent intent = new Intent(GetActivity(), Class.forName("com.galrera.ValtatecH5BaseActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("H5_URL", strH5Url);
            // The orientation flag is passed on as a string, exactly as received.
            intent.putExtra("H5_NeedPortrail", iPortrail);
            intent.putExtra("H5_DATA", szData);
            safedk_Activity_startActivityForResult((Activity)GetActivity(), intent, ValtatecAndroidActivity.START_H5Game_ACTIVITY);

        } catch (Exception e) {
            System.out.println("cocos OpenActivity Exception: "+e.getMessage());
        }
    }

    // SafeDK 包装的 startActivityForResult，intent 为空时不启动
    public static void safedk_Activity_startActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent returns quietly, so no activity starts and no result arrives.
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
