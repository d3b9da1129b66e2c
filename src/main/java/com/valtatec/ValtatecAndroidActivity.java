/*
 * Main game activity built on Cocos2dxAndroidActivity. On creation it initialises AdManage and
 * registers itself as the activity that shows ads. It routes results for two request codes to
 * native callbacks with the returned string extra and passes all other codes to super. Every touch
 * event is first reported to DetectTouchUtils and then dispatched normally.
 */
package com.valtatec;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.cocos2dx.Cocos2dxAndroidActivity;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class ValtatecAndroidActivity extends Cocos2dxAndroidActivity {

    private static final String TAG = "cocos2dx ValtatecAndroidActivity ";
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // Init runs before SetActivity, and both must run before AdManage.PreloadRewardAd can do
        // anything.
        AdManage.Init(getContext());
        AdManage.SetActivity(this);
    }

    /**
     * These request codes must match the ones ValtatecApi passes to startActivityForResult, or the
     * results fall through to super.
     */
    public static final int START_UNITY_ACTIVITY = 18;
    /**
     * Request code for the H5 activity that ValtatecApi.OpenH5Game starts.
     */
    public static final int START_H5Game_ACTIVITY = 19;
    /*回调后的Activity*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        System.out.println("onActivityResult:requestCode=" + requestCode);
        // Results with any resultCode other than RESULT_OK, such as a cancel, are dropped here and
        // not passed to super.
        if(requestCode==START_UNITY_ACTIVITY) {
            if(resultCode == RESULT_OK) {
                String strData = intent.getStringExtra("UNITY_DATA");
                System.out.println("cocos ValtatecAndroidActivity.onActivityResult UNITY_DATA:" + strData);

                // A missing extra becomes "", so native code never receives null.
                nativeUnityBackCocosData(strData != null ? strData:"");
            }
		}
        else if(requestCode==START_H5Game_ACTIVITY){
            if(resultCode == RESULT_OK) {
                String strData = intent.getStringExtra("H5_DATA");
                System.out.println("cocos ValtatecAndroidActivity.onActivityResult H5_DATA:" + strData);

                nativeH5BackCocosData(strData != null ? strData:"");
            }
        }
		else
		{
			super.onActivityResult(requestCode, resultCode, intent);
		}
    }

    public static native void nativeUnityBackCocosData(String strData);
    public static native void nativeH5BackCocosData(String strData);

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Forwarded before super so every event is reported, including events a child view
        // consumes.
        DetectTouchUtils.activityOnTouch("com.chukong.cocosplay", ev);
        return super.dispatchTouchEvent(ev);
    }
}
