/*
 * Connects the purchase helper to native code. SetActivity, called from AndroidApi.onCreate,
 * installs a listener that decodes each purchase result and forwards its fields to native
 * callbacks.
 */
package com.pelranor.common;

import android.app.Activity;
import android.util.Log;

import com.base.Tools;
import com.taltaria.InAppPurchasesBaseApi;

import org.json.JSONObject;

public class InAppPurchasesApi extends InAppPurchasesBaseApi {

	private static final String TAG = "InAppPurchasesApi ";
	static IInAppPurchasesListener mInAppPurchasesListener = new IInAppPurchasesListener()
	{
		public void PurchaseSucc(String subscribeOid) {
			try {
				// Payloads pass through Tools.GetStringWithHexString and are parsed as JSON.
				// Missing keys become "", and a parse failure is only logged, leaving native code
				// without a callback.
				String strTotal = Tools.GetStringWithHexString(subscribeOid);
				JSONObject jsonSubscribeRet = new JSONObject(strTotal);
				String strCashUrl = jsonSubscribeRet.optString("orderId");
				String strOriginalJson = jsonSubscribeRet.optString("originalJson");
				String strSignature = jsonSubscribeRet.optString("signature");
				// Hands the order id, the original purchase JSON and the signature to native code.
				AndroidApi.nativeCallBackGoogleVacData(strCashUrl,strOriginalJson,strSignature);
			} catch (Exception e) {
				Log.d(TAG, "PurchaseSucc Error " + e.getMessage());
			}
		}
		public void PurchaseFail(String subscribeOid) {
			try {
				String strTotal = Tools.GetStringWithHexString(subscribeOid);
				JSONObject jsonSubscribeRet = new JSONObject(strTotal);
				String strCashUrl = jsonSubscribeRet.optString("orderId");
				String strFailState = jsonSubscribeRet.optString("error");
				// The result code and the state passed are both always 0. Only the order id and
				// the error text vary between failures.
				int iFailCode = 0;
				AndroidApi.nativeCallBackVacResult(0, strCashUrl, strFailState, iFailCode);
			} catch (Exception e) {
				Log.d(TAG, "PurchaseFail Error " + e.getMessage());
			}
		}
	};
	public static void SetActivity(Activity activity){
		InAppPurchasesBaseApi.SetActivity(activity);
		InAppPurchasesBaseApi.SetInAppPurchasesListener(mInAppPurchasesListener);
	}
}
