/*
 * Sends messages to a Unity game object whose name and method are registered through SetCallBack.
 * Each message is a single string joined with '|', and nothing is sent until both names hold
 * something other than null, empty or "null".
 */
package com.base;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class UnityApi {
    private static final String TAG = "UnityApi ";
    static String m_callbackGameObject;
    static String m_callbackFunction;

    public static void SetCallBack(String strGameObject, String strFunName) {
        m_callbackGameObject = strGameObject;
        m_callbackFunction = strFunName;
        android.util.Log.d(TAG, "SetCallBack，objName=" + m_callbackGameObject + ",objFun=" + m_callbackFunction);
    }

    public static void SendUnityMsg(String unityMessageType, int type_Result, String msg) {
        android.util.Log.d(TAG, "SendUnityMsg,objName=" + m_callbackGameObject + ",objFun=" + m_callbackFunction);
        android.util.Log.d(TAG, "SendUnityMsg,unityMessageType=" + unityMessageType + ",type_Result=" + type_Result + ",msg=" + msg);
        if (!Tools.strIsNullOrEmpty(m_callbackGameObject) && !Tools.strIsNullOrEmpty(m_callbackFunction)) {
            // For example, type "Pay", result 1 and msg "ok" give "Pay|1|ok". Because the left
            // operand is a String, each '|' is appended as text.
            String strMessage = unityMessageType + '|' + type_Result + '|' + msg;
            UnityPlayer.UnitySendMessage(m_callbackGameObject, m_callbackFunction, strMessage);
        }
    }

    public static boolean IsCallBack() {
        // Uses the same test as SendUnityMsg, so true means a call to SendUnityMsg will send its
        // message.
        if (!Tools.strIsNullOrEmpty(m_callbackGameObject) && !Tools.strIsNullOrEmpty(m_callbackFunction)) {
            return true;
        } else {

            return false;
        }
    }
}
