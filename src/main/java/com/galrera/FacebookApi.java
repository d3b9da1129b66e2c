/*
 * Bridges Facebook login and share outcomes to native callbacks. SetActivity hands the activity to
 * FacebookBaseApi and registers the listener, whose methods forward results to H5AndroidApi with 0
 * for success and 1 for failure.
 */
package com.galrera;

import android.app.Activity;
import android.util.Log;

import com.base.H5AndroidApi;
import com.base.Tools;
import com.facebook.FacebookBaseApi;

import org.json.JSONObject;

public class FacebookApi extends FacebookBaseApi {
    private static final String TAG = "FacebookApi";
    public static void SetActivity(Activity activity) {
        FacebookBaseApi.SetActivity(activity);

        FacebookBaseApi.SetFacebookListener(mFacebookListener);
    }

    static IFacebookListener mFacebookListener = new IFacebookListener(){

        @Override
        public void FacebookLoginSucc(String data) {
            try{
                // The incoming string is converted by Tools.GetStringWithHexString before JSON
                // parsing. A missing userId or token becomes an empty string, and a parse error is
                // only logged, so no login callback is sent.
                String strLoginInfo = Tools.GetStringWithHexString(data);
                JSONObject jsonObj = new JSONObject(strLoginInfo);

                H5AndroidApi.nativeCallBackFBAuthReult(0, jsonObj.optString("userId"), jsonObj.optString("token"), "");
            }catch (Exception ex){
                Log.d(TAG, "PurchaseSucc Error " + ex.getMessage());
            }
        }

        @Override
        public void FacebookLoginFail(String data) {
            H5AndroidApi.nativeCallBackFBAuthReult(1, "", "", data);
        }

        @Override
        public void FacebookShareSucc(String data){
            H5AndroidApi.nativeCallBackFBShareReult(0, data);
        }
        @Override
        public void FacebookShareFail(String data){
            H5AndroidApi.nativeCallBackFBShareReult(1, data);
        }

    };
}
