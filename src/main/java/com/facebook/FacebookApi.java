/*
 * Connects the Facebook login and share flow to Unity. IniApi records the Unity callback target
 * and installs a listener on FacebookBaseApi. That listener turns each login or share outcome into
 * a UnityApi.SendUnityMsg call carrying a message type from Constant, a success or failure code
 * and the result string.
 */
package com.facebook;

import android.util.Log;

import com.base.UnityApi;

public class FacebookApi extends FacebookBaseApi {

    private static final String TAG = FacebookApi.class.getSimpleName();

    // 将登录和分享结果转发给Unity
    static IFacebookListener mFacebookListener = new IFacebookListener() {

        // Success sends code 0 with the payload built by FacebookBaseApi, and each failure method
        // sends code 1 with the reason text.
        public void FacebookLoginSucc(String str) {
            UnityApi.SendUnityMsg(Constant.UnityMessageType_facebookLogin, Constant.type_Result_Succ, str);
        }

        public void FacebookLoginFail(String str) {
            UnityApi.SendUnityMsg(Constant.UnityMessageType_facebookLogin, Constant.type_Result_Fail, str);
        }

        public void FacebookShareSucc(String str) {
            UnityApi.SendUnityMsg(Constant.UnityMessageType_facebookShare, Constant.type_Result_Succ, str);
        }
        
        public void FacebookShareFail(String str) {
            UnityApi.SendUnityMsg(Constant.UnityMessageType_facebookShare, Constant.type_Result_Fail, str);
        }
    };

    public static void IniApi(String gameObjectName, String methodName) {
        try {
            UnityApi.SetCallBack(gameObjectName, methodName);
            FacebookBaseApi.SetFacebookListener(mFacebookListener);
        } catch (Exception e) {
            // Setup failures are only logged, so Unity receives no message when initialization
            // fails.
            Log.d(TAG, "IniApi Exception:" + e.getMessage());
        }
    }
}
