/*
 * Relays purchase outcomes from InAppPurchasesBaseApi to native code. SetActivity gives the base
 * class the activity and registers the listener, which converts each incoming string with
 * Tools.GetStringWithHexString, parses it as JSON and forwards the chosen fields.
 */
package com.galrera;

import android.app.Activity;
import android.util.Log;

import com.base.H5AndroidApi;
import com.base.Tools;
import com.taltaria.InAppPurchasesBaseApi;

import org.json.JSONObject;

public class InAppPurchasesApi extends InAppPurchasesBaseApi {
    private static final String TAG = "InAppPurchasesApi ";
    public static void SetActivity(Activity activity) {
        InAppPurchasesBaseApi.SetActivity(activity);

        InAppPurchasesBaseApi.SetInAppPurchasesListener(mInAppPurchasesListener);
    }

    static IInAppPurchasesListener mInAppPurchasesListener = new IInAppPurchasesListener(){

        @Override
        public void PurchaseSucc(String data){
            try{
                String strOrderInfo = Tools.GetStringWithHexString(data);
                JSONObject jsonObj = new JSONObject(strOrderInfo);
                // The order id, originalJson and signature are passed through as text, and absent
                // fields become empty strings.
                H5AndroidApi.nativeCallBackGoogleVacData( jsonObj.optString("orderId"), jsonObj.optString("originalJson"), jsonObj.optString("signature") );
            }catch (Exception ex){
                Log.d(TAG, "PurchaseSucc Error " + ex.getMessage());
            }
        }

        @Override
        public void PurchaseFail(String data){
            try{
                String strOrderInfo = Tools.GetStringWithHexString(data);
                JSONObject jsonObj = new JSONObject(strOrderInfo);
                // A failure reports its orderId and error text. A parse error in either method is
                // only logged, so native code then gets no callback.
                H5AndroidApi.nativeCallBackVacResult( 0, jsonObj.optString("orderId"), jsonObj.optString("error"), 0);
            }catch (Exception ex){
                Log.d(TAG, "PurchaseFail Error " + ex.getMessage());
            }
        }

    };
}
