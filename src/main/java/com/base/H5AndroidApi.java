/*
 * Static bridge between the Android activity, an embedded H5 game web view and native services
 * such as billing, Facebook and AppsFlyer. onCreate must run first: it registers the listener,
 * hands the activity to each service, and creates h5HandlerMsg, which every posted show, quit or
 * callback message goes through. OpenH5Game stores the request in H5ViewDlgMsg, which posts the
 * show message; H5MsgHandler then builds or reuses the single h5GameWebView and later delivers
 * JSON callbacks to the page's OnNativeCall function. Lifecycle calls are forwarded to that view
 * while it exists, and quitting the game hands H5_DATA back through the activity result.
 */
package com.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.galrera.CommonReturn;
import com.galrera.H5GameWebView;
import com.galrera.IxlanorServiceApi;
import com.galrera.InAppPurchasesApi;
import com.galrera.NativeInterface;
import com.galrera.NativeJSData;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import org.json.JSONException;

public class H5AndroidApi extends AndroidBaseApi {
    private static final String TAG = "H5AndroidApi ";
    /**
     * Listener given to the base class in onCreate. Of its events, only the web parameter, alert
     * and common dialog ones do any work here, and IsCallBack always answers false.
     */
    static AndroidBaseApi.IAndroidListener mAndroidListener = new AndroidBaseApi.IAndroidListener() {
        @Override
        public void SendWebClose(String data) {
        }

        @Override
        public void SendWebParam(String data) {
            try {
                // Goes straight to the page on the calling thread instead of through message 178,
                // so it needs the game view to exist when the event arrives.
                nativeCallBackWebViewReturnParam(data);
            } catch (JSONException e) {
                // 出错
            }
        }

        @Override
        public void SendAlertDialog(String data) {
            nativeAlertDialog(data);
        }

        @Override
        public void SendCommonDialog(String data) {
            nativeCommonDialog(data);
        }

        @Override
        public void SendOrientation(String data) {
        }

        @Override
        public void SendGameShareSucc(String data) {
        }

        @Override
        public void SendGameShareFail(String data) {
        }

        @Override
        public boolean IsCallBack() {
            return false;
        }
    };

    /**
     * Created in onCreate with the no-argument Handler constructor, so it is bound to the Looper
     * of the thread that ran onCreate. It stays null until then, and every show, quit and message
     * 178 callback is posted through it.
     */
    public static Handler h5HandlerMsg = null;
    /**
     * The single game view: built lazily by the show message, reused on later shows, and set back
     * to null in onDestroy.
     */
    private static com.galrera.H5GameWebView h5GameWebView = null; // 游戏界面

    public static void onCreate(Bundle savedInstanceState, Activity activity, Class<?> activityPlayer) {
        // The base setup runs first; the keep-screen-on flag below reads
        // AndroidBaseApi.mainActivity after it.
        AndroidBaseApi.onCreate(savedInstanceState, activity, activityPlayer);
        AndroidBaseApi.SetAndroidListener(mAndroidListener);

        // Each service gets the same activity here; onDestroy and onActivityResult later forward
        // to these same services.
        com.galrera.InAppPurchasesApi.SetActivity(activity);
        com.galrera.FacebookApi.SetActivity(activity);
        com.galrera.IxlanorServiceApi.SetActivity(activity);
        com.base.AppsFlyerFactory.SetActivity(activity);

        //设置屏幕常亮
        AndroidBaseApi.mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // WebView.setDataDirectorySuffix takes effect only before the process creates its first
        // WebView, so it is set here, ahead of the game view that the show message builds.
        SetWebViewDataDirectorySuffix("h5game_webview");

        // Messages posted from other threads are handled on the thread that ran onCreate, which is
        // where the dialog and web view work below happens.
        h5HandlerMsg = new H5MsgHandler(activity);
    }

    public static void onPause() {
    }

    public static void onResume() {
        if (h5GameWebView != null)
            h5GameWebView.onResume();

        AndroidBaseApi.onResume();
        IxlanorServiceApi.onResume();
    }

    public static void onStart() {
    }

    public static void onStop() {
        if (h5GameWebView != null)
            h5GameWebView.onStop();
    }

    public static void onDestroy() {

        if (h5GameWebView != null)
            h5GameWebView.onDestroy();
        // Clearing the reference after destroying the view makes later handler messages skip it,
        // and a new show message builds a fresh view rather than reusing the destroyed one.
        h5GameWebView = null;

        // 停止支付GooglePlay
        InAppPurchasesApi.onDestroy();

        // 停止FB
        com.galrera.FacebookApi.OnDestroy();
    }

    public static void onNewIntent(Intent intent) {
    }

    /**
     * Results are not filtered by request code here; each receiver gets every result and decides
     * for itself which ones it started.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (h5GameWebView != null)
            h5GameWebView.onActivityResult(requestCode, resultCode, intent);

        AndroidBaseApi.onActivityResult(requestCode, resultCode, intent);
        // 投递到FB
        com.galrera.FacebookApi.onActivityResult(requestCode, resultCode, intent);
        com.galrera.IxlanorServiceApi.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Permission results go only to IxlanorServiceApi; the game view and the base class do not see
     * them.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        com.galrera.IxlanorServiceApi.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Android9.0及以上为WebView数据目录设置后缀
     */
    private static void SetWebViewDataDirectorySuffix(String strSuffix) {
        try {
            // setDataDirectorySuffix exists only from API 28 (Android 9), so older devices skip
            // it. It throws IllegalStateException once a WebView has been created in the process,
            // and the catch below only logs that.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                android.webkit.WebView.setDataDirectorySuffix(strSuffix);
            }
        } catch (Exception e) {
            android.util.Log.d(TAG, "SetWebViewDataDirectorySuffix Exception: " + e.getMessage());
        }
    }

    /**
     * Maps a query name to a DeviceInfoApi or AppsFlyer value. Names match exactly and
     * case-sensitively, an unknown name returns "0", and strFlag must not be null.
     */
    public static String GetSysDeviceInfo(String strFlag) {
        String strRet = "0";
        // Names are tested in order and the first match wins.
        if (strFlag.equals("GetBatteryLevel")) {
            strRet = DeviceInfoApi.GetBatteryLevel();
        } else if (strFlag.equals("GetBatteryCharging")) {
            strRet = DeviceInfoApi.GetBatteryCharging();
        } else if (strFlag.equals("GetDeviceAndroidID")) {
            strRet = DeviceInfoApi.GetDeviceAndroidID();
        } else if (strFlag.equals("GetDeviceRootFlag")) {
            strRet = DeviceInfoApi.GetDeviceRootFlag();
        } else if (strFlag.equals("GetDeviceBrand")) {
            strRet = DeviceInfoApi.GetDeviceBrand();
        } else if (strFlag.equals("GetDeviceModel")) {
            strRet = DeviceInfoApi.GetDeviceModel();
        } else if (strFlag.equals("GetDeviceDevice")) {
            strRet = DeviceInfoApi.GetDeviceDevice();
        } else if (strFlag.equals("GetDeviceProduct")) {
            strRet = DeviceInfoApi.GetDeviceProduct();
        } else if (strFlag.equals("GetDeviceCPUABI")) {
            strRet = DeviceInfoApi.GetDeviceCPUABI();
        } else if (strFlag.equals("GetDeviceFubgerprint")) {
            strRet = DeviceInfoApi.GetDeviceFubgerprint();
        } else if (strFlag.equals("GetCacheDir")) {
            strRet = DeviceInfoApi.GetCacheDir();
        } else if (strFlag.equals("GetSensorNum")) {
            strRet = DeviceInfoApi.GetSensorNum();
        } else if (strFlag.equals("GetSensorStepFlag")) {
            strRet = DeviceInfoApi.GetSensorStepFlag();
        } else if (strFlag.equals("GetADBFlag")) {
            strRet = DeviceInfoApi.GetADBFlag();
        } else if (strFlag.equals("GetBatteryLevel")) {
            strRet = DeviceInfoApi.GetBatteryLevel();
        } else if (strFlag.equals("GetBatteryCapacity")) {
            strRet = DeviceInfoApi.GetBatteryCapacity();
        } else if (strFlag.equals("GetTotalMemory")) {
            strRet = DeviceInfoApi.GetTotalMemory();
        } else if (strFlag.equals("GetTotalInternalMemory")) {
            strRet = DeviceInfoApi.GetTotalInternalMemory();
        } else if (strFlag.equals("GetNetStatusName")) {
            strRet = DeviceInfoApi.GetNetStatusName();
        } else if (strFlag.equals("GetCPUModel")) {
            strRet = DeviceInfoApi.GetCPUModel();
        } else if (strFlag.equals("GetBuildTime")) {
            strRet = DeviceInfoApi.GetBuildTime();
        } else if (strFlag.equals("GetRoSimulatedPhone")) {
            strRet = DeviceInfoApi.GetSystemProperty("ro_simulated_phone");
        } else if (strFlag.equals("GetRoBuildCharacteristics")) {
            strRet = DeviceInfoApi.GetSystemProperty("ro_build_characteristics");
        } else if (strFlag.equals("GetAppSignature")) {
            strRet = DeviceInfoApi.GetAppSignature();
        } else if (strFlag.equals("GetOpenGLVersion")) {
            strRet = DeviceInfoApi.GetOpenGLVersion();
        } else if (strFlag.equals("GetIxlanorDeviceID")) {
            strRet = DeviceInfoApi.GetIxlanorDeviceID();
        } else if (strFlag.equals("GetEmulatorDetect")) {
            strRet = DeviceInfoApi.GetEmulatorDetect();
        } else if (strFlag.equals("GetIxlanorID")) {
            strRet = DeviceInfoApi.GetIxlanorID();
        } else if (strFlag.equals("GetAppsFlyerUID")) {
            strRet = com.base.AppsFlyerFactory.getAppsFlyerUID();
        } else if (strFlag.equals("GetAppsFlyerVersion")) {
            strRet = com.base.AppsFlyerFactory.getAppsFlyerVersion();
        }
        return strRet;
    }

    public static void CheckH5Data() {
        // Reads the H5_DATA extra from the intent that started the main activity; the quit message
        // returns data under the same key as the activity result.
        Intent intent = mainActivity.getIntent();
        String strH5Data = intent.getStringExtra("H5_DATA");
        Log.d(TAG, "CheckH5Data,H5Date length=" + (strH5Data == null ? 0 : strH5Data.length()));
        // A missing or empty extra is replaced by "1", so nativeSendUserData always receives a
        // non-empty string.
        if (strH5Data != null && strH5Data.length() > 0) {
            nativeSendUserData(strH5Data);
        } else {
            nativeSendUserData("1");
        }
    }

    /**
     * Cache for GetUnitySDResPath. Empty means it has not been computed yet or the last attempt
     * failed, so the next call tries again.
     */
    private static String m_strUnitySdPath = "";

    public static String GetUnitySDResPath() {
        if (m_strUnitySdPath.length() > 0)
            return m_strUnitySdPath;

        try {
            // Takes the app's external files directory and strips its last path segment to get the
            // parent, then ensures a trailing slash; for example "/x/pkg/files" becomes "/x/pkg/".
            // If getExternalFilesDir returns null, getPath throws, the exception is logged and the
            // cache stays empty.
            m_strUnitySdPath = mainActivity.getApplicationContext().getExternalFilesDir(null).getPath();
            int nIndex = m_strUnitySdPath.lastIndexOf("/");
            if (nIndex != -1)
                m_strUnitySdPath = m_strUnitySdPath.substring(0, nIndex);

            if (!m_strUnitySdPath.endsWith("/"))
                m_strUnitySdPath += "/";
        } catch (Exception ex) {
            Log.d(TAG, "GetUnitySDResPath:Exception=" + ex.getMessage());
        }

        Log.d(TAG, "GetUnitySDResPath:strUnitySdPath=" + m_strUnitySdPath + "," + mainActivity.getApplicationInfo().packageName);
        return m_strUnitySdPath;
    }

    public static String GetNetStatusName() {
        return DeviceInfoApi.GetNetStatusName();
    }

    public static String GetNetStatusType() {
        String strNetInfo = "0";
        try {
            ConnectivityManager connectMgr = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo gives null when no network is active, which leaves the result
            // at "0".
            NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                // Packs type and subtype into one number as type * 10000 + subtype: type 1 with
                // subtype 0 gives "10000", and type 0 with subtype 13 gives "13". "0" means no
                // usable connection or an exception.
                strNetInfo = String.valueOf(networkInfo.getType() * 10000 + networkInfo.getSubtype());
            }
            Log.d(TAG, "GetNetStatusType: " + strNetInfo);

        } catch (Exception e) {
            android.util.Log.d(TAG, "GetNetStatusType Exception: " + e.getMessage());
        }
        return strNetInfo;
    }

    public static void OpenInAppPurchasesDialog(String strData) {
        // Dialogs must be created on the UI thread, so the work is posted to the main Looper. The
        // runnable can capture strData because the parameter is effectively final.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                com.taltaria.InAppPurchasesDialog inAppPurchasesDialog = new com.taltaria.InAppPurchasesDialog(AndroidBaseApi.mainActivity);
                inAppPurchasesDialog.setData(strData).setListener(new com.taltaria.InAppPurchasesDialog.OnInAppPurchasesClickListener() {
                    @Override
                    public void onInAppPurchasesClick(int result) {
                        try {
                            // The chosen result is sent straight to the page on the main thread
                            // rather than through message 178.
                            nativeInAppPurchases(result);
                        } catch (JSONException e) {
                            // 出错
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * Returns null before the first show message and after onDestroy.
     */
    public static com.galrera.H5GameWebView GetGameWebView() {
        return h5GameWebView;
    }

    /**
     * @param strUrl        url
     * @param strNeedRotate 1横屏，0竖屏
     */
    public static void OpenH5Game(String strUrl, String strNeedRotate) {
        Log.d(TAG, "OpenH5Game   " + strUrl + "   " + strNeedRotate);
        // Title, width and height are passed empty, so a game opened here always takes the
        // orientation-only InitInfo branch when the show message is handled.
        H5ViewDlgMsg.ShowH5GameDlg(mainActivity, "", strUrl, strNeedRotate, "", "");
    }

    /**
     * Reads the request from H5ViewDlgMsg's static fields rather than from the message, so
     * ShowH5GameDlg must set those fields before it posts the show message.
     */
    static class H5MsgHandler extends Handler {
        WeakReference<Activity> mActivity;

        H5MsgHandler(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case H5GameWebView.SHOW_H5Game_MSG: { // 显示H5游戏
                    Log.d(TAG, "SHOW_H5Game_MSG:strNeedRotate=" + H5ViewDlgMsg.m_strNeedLandscape
                            + ",strWidth=(" + H5ViewDlgMsg.m_strWidth.length() + ")" + H5ViewDlgMsg.m_strWidth
                            + ",strHeight=(" + H5ViewDlgMsg.m_strHeight.length() + ")" + H5ViewDlgMsg.m_strHeight);
                    // The size-based InitInfo is used only for a non-landscape request that gives
                    // both a width and a height. For example, need "0" with width "720" and height
                    // "1280" takes this branch, while need "1" or an empty size falls back to
                    // orientation only.
                    if (!H5ViewDlgMsg.m_strNeedLandscape.equalsIgnoreCase("1")
                            && H5ViewDlgMsg.m_strWidth.length() != 0
                            && H5ViewDlgMsg.m_strHeight.length() != 0) {
                        H5GameWebView.InitInfo(H5ViewDlgMsg.m_strUrl, H5ViewDlgMsg.m_strTitle, H5ViewDlgMsg.m_strWidth, H5ViewDlgMsg.m_strHeight);
                    } else {
                        H5GameWebView.InitInfo(H5ViewDlgMsg.m_strUrl, H5ViewDlgMsg.m_strTitle, H5ViewDlgMsg.m_strNeedLandscape);
                    }

                    // An existing view is reused rather than a second one being created.
                    if (h5GameWebView == null)
                        h5GameWebView = new com.galrera.H5GameWebView(AndroidBaseApi.mainActivity);
                    h5GameWebView.show();
                }
                break;
                case AndroidBaseApi.GAME_EXIT_MSG: // 退出
                    System.out.println("here exit");
                    // Finishes the whole main activity, not just the game view.
                    AndroidBaseApi.mainActivity.finish();
                    break;
                case H5GameWebView.H5Game_QUIT_MSG: { // 关闭WebView
                    if (h5GameWebView != null) {
                        // Rotates back to the orientation saved when the game opened, but only
                        // when the saved and current values are "1" and "0" in either order.
                        if ((H5ViewDlgMsg.m_strOldScreen.equalsIgnoreCase("1") && AndroidBaseApi.GetScreenOrientation().equalsIgnoreCase("0"))
                                || (H5ViewDlgMsg.m_strOldScreen.equalsIgnoreCase("0") && AndroidBaseApi.GetScreenOrientation().equalsIgnoreCase("1"))) {
                            AndroidBaseApi.SetScreenOrientation(H5ViewDlgMsg.m_strOldScreen);
                        }

                        Log.d(TAG, "WEB_VIEW_QUIT_MSG dismiss webView");
                        // The result carries NativeInterface.mStrH5LoginKey under the same H5_DATA
                        // key that CheckH5Data reads. If no view was ever created, the quit
                        // message does nothing.
                        Intent intent = new Intent();
                        intent.putExtra("H5_DATA", com.galrera.NativeInterface.mStrH5LoginKey);
                        AndroidBaseApi.mainActivity.setResult(Activity.RESULT_OK, intent);
                        AndroidBaseApi.mainActivity.finish();
                    }
                }
                break;
                // Carries the JSON built by the nativeCallBack* methods, so callbacks from any
                // thread reach the page on the handler's thread. Without the game view (before
                // message 163, or after onDestroy) the JSON is dropped.
                case 178: { // 回调JS
                    String strJson = (String) msg.obj;
                    if (h5GameWebView != null)
                        NativeInterface.NativeAppJS(h5GameWebView.getWebView(), "OnNativeCall", strJson);
                }
                break;
                case H5GameWebView.H5Game_LoadSucc_MSG: { // 隐藏关闭按钮
                    if (h5GameWebView != null) {
                        h5GameWebView.HideCloseBtn();
                        // The extra quotes make the argument a JSON string literal, in line with
                        // the JSON text that the other calls pass.
                        NativeInterface.NativeAppJS(h5GameWebView.getWebView(), "OnNativeCall", "\"android call js\"");
                    }
                }
                break;
            }
        }
    }

    public static void TrackEvent(String eventName, String eventValue, String price, String currency, String revenueName) {
        com.base.AppsFlyerFactory.trackEvent(eventName, eventValue, price, currency, revenueName);
    }


    /**
     * 调用游戏实现的方法
     */
    public static native void nativeWebViewClose();

    public static void nativeAlertDialog(String info) {
    }

    public static void nativeCommonDialog(String info) {
    }

    /**
     * Runs on the main thread when called from OpenInAppPurchasesDialog and calls the page
     * directly, so the game view has to exist by then.
     */
    public static void nativeInAppPurchases(int iResult) throws JSONException {
        CommonReturn cr = new CommonReturn();
        cr.action = "CallBackVacTypeResult";
        cr.data = iResult;
        Gson gson = new Gson();
        // Gson serializes the CommonReturn; here its data is a plain int, while the posted
        // callbacks below put a nested result object there.
        String strJson = gson.toJson(cr);
        NativeInterface.NativeAppJS(h5GameWebView.getWebView(), "OnNativeCall", strJson);
    }

    /**
     * Reached from the listener's SendWebParam: the raw parameter string becomes the data and is
     * sent to the page directly, with no handler hop.
     */
    public static void nativeCallBackWebViewReturnParam(String strParam) throws JSONException {
        CommonReturn cr = new CommonReturn();
        cr.action = "CallbackWebReturnParam";
        cr.data = strParam;
        Gson gson = new Gson();
        String strJson = gson.toJson(cr);
        NativeInterface.NativeAppJS(h5GameWebView.getWebView(), "OnNativeCall", strJson);
    }

    /**
     * Billing results are wrapped in a nested result object and posted as message 178, as are the
     * Google data and Facebook share callbacks below, so any thread may call them.
     */
    public static void nativeCallBackVacResult(int iResult, String strSDKOrder, String strFailReason, int iReturnCode) throws JSONException {
        CommonReturn cr = new CommonReturn();
        cr.action = "CallBackVacResult";
        NativeJSData.InAppVacResult json = new NativeJSData.InAppVacResult();
        json.iResult = iResult;
        json.iReturnCode = iReturnCode;
        json.strSDKOrder = strSDKOrder;
        json.strFailReason = strFailReason;

        cr.data = json;
        Gson gson = new Gson();
        String strJson = gson.toJson(cr);

        // Each call makes a new Message, and a Handler handles messages in the order they were
        // sent, so results reach the page in posting order.
        Message msg = new Message();
        msg.what = 178;
        msg.obj = strJson;

        h5HandlerMsg.sendMessage(msg);
    }

    /**
     * Bundles the order id, data and signature into one object and posts it as message 178.
     */
    public static void nativeCallBackGoogleVacData(String strOrderId, String strData, String strSign) throws JSONException {
        CommonReturn cr = new CommonReturn();
        cr.action = "CallBackGoogleVacData";
        NativeJSData.GoogleVacRes json = new NativeJSData.GoogleVacRes();
        json.strOrderId = strOrderId;
        json.strData = strData;
        json.strSign = strSign;
        cr.data = json;
        Gson gson = new Gson();
        String strJson = gson.toJson(cr);
        Message msg = new Message();
        msg.what = 178;
        msg.obj = strJson;
        h5HandlerMsg.sendMessage(msg);
    }

    public static void nativeSendUserData(String data) {
    }

    /**
     * Follows the same message 178 path as the billing callbacks, but it declares no
     * JSONException.
     */
    public static void nativeCallBackFBShareReult(int iResult, String strMessage) {
        CommonReturn cr = new CommonReturn();
        cr.action = "CallBackFBShareReult";
        NativeJSData.FaceBookShareResult json = new NativeJSData.FaceBookShareResult();
        json.iResult = iResult;
        json.strMessage = strMessage;
        cr.data = json;
        Gson gson = new Gson();
        String strJson = gson.toJson(cr);
        Message msg = new Message();
        msg.what = 178;
        msg.obj = strJson;
        h5HandlerMsg.sendMessage(msg);
    }

    public static void nativeCallBackFBAuthReult(int iResult, String userID, String userAccessToken, String strMessage) {
    }
}
