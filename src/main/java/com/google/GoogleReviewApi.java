/*
 * Bridges review results to Unity: IniApi stores the Unity callback target, then installs a
 * listener that turns each success or failure into a googleReview message with result code 0 or 1
 * and the result text.
 */
package com.google;

import android.util.Log;

import com.base.UnityApi;

public class GoogleReviewApi extends GoogleReviewBaseApi {
    private static final String TAG = GoogleReviewApi.class.getSimpleName();

    static IGoogleReviewListener mGoogleReviewListener= new IGoogleReviewListener() {
        @Override
        public void GoogleReviewSucc(String result){
            UnityApi.SendUnityMsg(Constant.UnityMessageType_googleReview,Constant.type_Result_Succ,result);
        }
        @Override
        public void GoogleReviewFail(String result){
            UnityApi.SendUnityMsg(Constant.UnityMessageType_googleReview,Constant.type_Result_Fail,result);
        }
    };

    /**
     * Run before ReviewFlow, since every review outcome is delivered through the listener
     * installed here; setup exceptions are only logged.
     */
    public static void IniApi(String diyObject ,String diyMethod)
    {
        try{
            UnityApi.SetCallBack(diyObject, diyMethod);
            GoogleReviewBaseApi.SetGoogleReviewListener(mGoogleReviewListener);
        }catch(Exception e){
            Log.d(TAG, "IniApi Exception:" + e.getMessage());
        }
    }
}
