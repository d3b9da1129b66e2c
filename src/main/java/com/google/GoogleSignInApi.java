/*
 * Bridges sign-in results to Unity: IniApi stores the Unity callback target and installs a
 * listener that turns each outcome into a googleSignIn message, result code 0 with the encoded
 * account string or 1 with the failure reason.
 */
package com.google;

import android.util.Log;

import com.base.UnityApi;

public class GoogleSignInApi extends GoogleSignInBaseApi {
    private static final String TAG = GoogleSignInApi.class.getSimpleName();

    static IGoogleSignInListener mGoogleSignInListener= new IGoogleSignInListener() {
        @Override
        public void GoogleSignInSucc(String result){
            UnityApi.SendUnityMsg(Constant.UnityMessageType_googleSignIn,Constant.type_Result_Succ,result);
        }
        @Override
        public void GoogleSignInFail(String result){
            UnityApi.SendUnityMsg(Constant.UnityMessageType_googleSignIn,Constant.type_Result_Fail,result);
        }
    };

    /**
     * SetActivity must run first, because the base setter reads a string resource from the
     * activity; an exception here is only logged.
     */
    public static void IniApi(String diyObject ,String diyMethod)
    {
        try{
            UnityApi.SetCallBack(diyObject, diyMethod);
            GoogleSignInBaseApi.SetGoogleSignInListener(mGoogleSignInListener);
        }catch(Exception e){
            Log.d(TAG, "IniApi Exception:" + e.getMessage());
        }
    }
}
