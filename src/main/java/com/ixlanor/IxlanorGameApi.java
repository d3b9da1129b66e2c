/*
 * Bridges login results to Unity. IniApi first records the Unity object and method that receive
 * callbacks, then registers a listener that forwards each outcome as the domino login message with
 * a success or failure code. Registering also flushes any login data cached before Unity was
 * ready.
 */
package com.ixlanor;

import android.util.Log;

import com.base.UnityApi;

public class IxlanorGameApi extends IxlanorGameBaseApi {
    private static final String TAG = IxlanorGameApi.class.getSimpleName();

    static IIxlanorGameListener mIxlanorGameListener = new IIxlanorGameListener() {

        @Override
        public boolean IsCallBack() {
            return UnityApi.IsCallBack();
        }

        @Override
        public void IxlanorGameLoginSucc(String strResult) {
            UnityApi.SendUnityMsg(Constant.UnityMessageType_ixlanorDominoLogin, Constant.type_Result_Succ, strResult);
        }

        @Override
        public void IxlanorGameLoginFail(String strResult) {
            UnityApi.SendUnityMsg(Constant.UnityMessageType_ixlanorDominoLogin, Constant.type_Result_Fail, strResult);
        }
    };

    public static void IniApi(String gameObject, String callbackMethod) {
        try {
            // If this throws, the listener below is never registered and the error is only logged.
            UnityApi.SetCallBack(gameObject, callbackMethod);
            SetIxlanorGameListener(mIxlanorGameListener);
        } catch (Exception ex) {
            Log.d(TAG, "IniApi Exception:" + ex.getMessage());
        }
    }
}
