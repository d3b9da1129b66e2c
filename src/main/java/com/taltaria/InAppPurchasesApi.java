/*
 * Connects purchase results to the game engine: IniApi stores the target object and callback name
 * with UnityApi, then registers a listener on InAppPurchasesBaseApi. That listener forwards every
 * success or failure payload to UnityApi.SendUnityMsg under "purchase", with code 0 for success
 * and 1 for failure.
 */
package com.taltaria;

import android.util.Log;

import com.base.UnityApi;

public class InAppPurchasesApi extends InAppPurchasesBaseApi {
    private static final String TAG = InAppPurchasesApi.class.getSimpleName() + " ";

    public static void IniApi(String strGameObject, String strUnityCallBackFun) {
        try {
            UnityApi.SetCallBack(strGameObject, strUnityCallBackFun);
            SetInAppPurchasesListener(mInAppPurchasesListener);
        } catch (Exception e) {
            Log.d(TAG, "IniApi Error " + e.getMessage());
        }
    }

    static InAppPurchasesBaseApi.IInAppPurchasesListener mInAppPurchasesListener = new InAppPurchasesBaseApi.IInAppPurchasesListener() {
        @Override
        public void PurchaseSucc(String strData) {
            UnityApi.SendUnityMsg("purchase", 0, strData);
        }

        @Override
        public void PurchaseFail(String strData) {
            UnityApi.SendUnityMsg("purchase", 1, strData);
        }
    };
}
