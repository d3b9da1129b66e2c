/*
 * Connects the Facebook helper to native code. SetActivity, called from AndroidApi.onCreate, gives
 * the base class the activity and a listener that turns login and share outcomes into native
 * callbacks, with 0 for success and 1 for failure.
 */
package com.pelranor.common;

import android.app.Activity;
import android.util.Log;

import com.base.Tools;
import com.facebook.FacebookBaseApi;

import org.json.JSONObject;

public class FacebookApi extends FacebookBaseApi {

	private static final String TAG = "FacebookApi";

	static IFacebookListener	mFacebookListener = new IFacebookListener() {
		public void FacebookLoginSucc(String successInfo) {
			try {
				// The payload passes through Tools.GetStringWithHexString and is parsed as JSON.
				// Missing keys give "", and a parse failure is only logged, so native code then
				// receives no login result.
				String strLoginInfo = Tools.GetStringWithHexString(successInfo);
				JSONObject jsonAuthResult = new JSONObject(strLoginInfo);
				String strUid = jsonAuthResult.optString("userId");
				String strToken = jsonAuthResult.optString("token");

				AndroidApi.nativeCallBackFBAuthReult(0,strUid,strToken,"");
			} catch (Exception e) {
				Log.d(TAG, "PurchaseSucc Error " + e.getMessage());
			}
		}

		public void FacebookLoginFail(String failInfo) {
			AndroidApi.nativeCallBackFBAuthReult(1,"","",failInfo);
		}

		public void FacebookShareSucc(String info) {
			AndroidApi.nativeCallBackFBShareReult(0,info);
		}

		public void FacebookShareFail(String errorInfo) {
			AndroidApi.nativeCallBackFBShareReult(1,errorInfo);
		}
	};
	public static void SetActivity(Activity activity){
		FacebookBaseApi.SetActivity(activity);
		FacebookBaseApi.SetFacebookListener(mFacebookListener);
	}
}
