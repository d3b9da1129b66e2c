/*
 * Two-way bridge between page JavaScript and the app. Script calls execute with JSON text holding
 * an action name and a data field; execute runs the matching native step, and getReturnData then
 * builds a reply that is serialized back as JSON. NativeAppJS goes the other way and runs a
 * function call inside a WebView. The nested generic classes describe message shapes for Gson.
 */
package com.galrera;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.base.H5AndroidApi;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class NativeInterface {
    private static final String TAG = "NativeInterface ";

    private Context mContext;
    private Gson gson = new Gson();

    /**
     * Written by the QuitGame action with that message's data; it is static, so it stays set after
     * this bridge object is gone.
     */
    public static String mStrH5LoginKey;

    public NativeInterface(Context context) {
        mContext = context;
    }

    /**
     * 把json解析为指定类的对象
     */
    private <T> T parseJson(Class<T> clazz, String json) {
        Log.d(TAG, "parseJson: " + json + "clazz:" + clazz );
        // Gson throws JsonSyntaxException on malformed text, and execute catches it and returns
        // null.
        return gson.fromJson(json, clazz);
    }

    /**
     * js调用该方法
     */
    @JavascriptInterface
    public String execute(String reportBean) {
        if (TextUtils.isEmpty(reportBean)) {
            return null;
        }

        try {
            JSONObject root = new JSONObject(reportBean);
            // getString throws JSONException when action is missing or the text is not JSON, and
            // the catch below turns any such failure into a null reply.
            String action = root.getString("action");

            Log.d( TAG, "execute:"+reportBean );
            switch( action )
            {
                case "QuitGame":
                    mStrH5LoginKey = root.getString("data");
                    // Quitting is requested by a message to H5AndroidApi.h5HandlerMsg instead of
                    // being done on this call's thread.
                    Message msg = new Message();
                    msg.what = H5GameWebView.H5Game_QUIT_MSG;
                    H5AndroidApi.h5HandlerMsg.sendMessage(msg);
                    break;
                case "OpenWebView":
                    NativeJSData.OpenWebData openWebData = parseJson(NativeJSData.OpenWebData.class, root.getString("data"));
                    H5AndroidApi.OpenWebView( openWebData.url, openWebData.title, openWebData.needportrait);
                    break;
                case "OpenBrowser":
                    H5AndroidApi.OpenBrowser( root.getString("data") );
                    break;
                case "OpenInAppPurchasesDialog":
                    H5AndroidApi.OpenInAppPurchasesDialog( root.getString("data"));
                    break;
                case "FaceBookShare":
                    FacebookApi.ShareFacebook( root.getString("data") );
                    break;
                case "SetupBilling":
                    NativeJSData.SetupBillingReq setupBilling = parseJson(NativeJSData.SetupBillingReq.class, root.getString("data"));
                    InAppPurchasesApi.SetupBilling( setupBilling.cOrderID, setupBilling.szPayKey );
                    break;
                case "StopBilling":
                    InAppPurchasesApi.StopBilling(root.getString("data"));
                    break;
                case "OnLoadSucc":
                    NativeJSData.JSCommData loadInfo = parseJson(NativeJSData.JSCommData.class, root.getString("data"));
                    // msg was declared in the QuitGame case; the cases share one scope, so here it
                    // is only assigned.
                    msg = new Message();
                    msg.what = H5GameWebView.H5Game_LoadSucc_MSG;
                    H5AndroidApi.h5HandlerMsg.sendMessage(msg);
                    break;
                // Unknown actions, GetLoginData among them, run no native step but still get a
                // reply from getReturnData.
                default:
                    break;
            }
            ReturnParamsData returnData = getReturnData( action );
            // For example, {"action":"StopBilling","data":"x"} returns
            // {"action":"StopBilling","data":"success"}.
            return gson.toJson( returnData );
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private ReturnParamsData getReturnData( String action )
    {
        ReturnParamsData rdata = new ReturnParamsData( action );

        switch( action )
        {
            case "GetLoginData":
                // GetLoginData answers with the H5_DATA text the activity received, then parses
                // that text as UserLoginData and sets h5game_download_finished_<iGameID> to 1 in
                // H5PlayerPrefs. mContext must be a ValtatecH5BaseActivity; otherwise, or if the
                // text is null or not in that shape, execute's catch returns null.
                Log.d(TAG, "getReturnData GetLoginData: " + ((ValtatecH5BaseActivity) mContext).m_strH5DataKey );
                rdata.data = ((ValtatecH5BaseActivity) mContext).m_strH5DataKey;
                H5PlayerPrefs.setInteger("h5game_download_finished_"+gson.fromJson( ((ValtatecH5BaseActivity) mContext).m_strH5DataKey, NativeJSData.UserLoginData.class).iGameID, "1");
                break;
            default:
                rdata.data = "success";
                break;
        }
        return rdata;
    }

    /**
     * java调用js的方法
     */
    public static void NativeAppJS( WebView webView, String action, String report ) {
        if( null != webView)
        {
            try {
                // report is inserted raw, so it must already be a valid script expression: action
                // onPay with report {"code":0} runs onPay({"code":0}), and the result is only
                // logged.
                Log.d( TAG, "NativeAppJS: javascript:" + action + "(" + report + ")" );
                webView.evaluateJavascript("javascript:" + action + "(" + report + ")", value -> {
                    Log.d( TAG, "NativeAppJS: "+value);
                });
            }catch (Exception e)
            {
                Log.e(TAG, "NativeAppJS："+e.getMessage() );
            }
        }
    }

    /**
     * 传值泛型类型定义
     *
     * @param <T>
     */
    public class ParamsData<T> {
        public String action;
        public T data;
    }

    public class ReturnData {
        public String userId;
        public String userType;
        public String userToken;
    }

    /**
     * 回传泛型类型定义
     *
     * @param <T>
     */
    public class ReturnParamsData<T> {
        public String action;
        public T data;

        public ReturnParamsData(String action) {
            this.action = action;
        }
    }

    /**
     * 带有泛型类的类型表示
     */
    public class ParamsTypeImpl implements ParameterizedType {

        private final Class raw;
        private final Type[] args;

        public ParamsTypeImpl(Class raw, Type[] args) {
            this.raw = raw;
            // A null argument list becomes an empty array, so getActualTypeArguments never returns
            // null.
            this.args = args != null ? args : new Type[0];
        }

        @Override
        public Type[] getActualTypeArguments() {
            return args;
        }

        @Override
        public Type getRawType() {
            return raw;
        }

        @Override
        public Type getOwnerType() {
            // A null owner marks the type as top-level rather than nested in another type.
            return null;
        }
    }
}
