/*
 * Gives a game engine one static entry point into Android: it tracks the host activity, reads
 * device details, resolves storage paths, opens screens, dialogs and share targets, and posts
 * notifications. onCreate must run first, because nearly every method reads mainActivity, and
 * GameExit needs the handler that onCreate builds. Results go back to the engine through the
 * listener set by SetAndroidListener, which must be set before any method that calls it. Web view
 * open and close requests come in as Handler messages, and GCMsgHandler keeps the single MyWebView
 * instance in the shared myWebView field.
 */
package com.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.icu.util.TimeZone;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.safedk.android.utils.Logger;

import java.lang.ref.WeakReference;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AndroidBaseApi {
    
    /**
     * Log tag; the trailing space separates it from the message text in log output.
     */
    private static final String TAG = AndroidBaseApi.class.getSimpleName() + " ";
    /**
     * Handled by GCMsgHandler, which finishes the activity and kills the process.
     */
    public static final int GAME_EXIT_MSG = 164;
    /**
     * Tells GCMsgHandler to set up and show the web view from WebViewDlgMsg's stored fields.
     */
    private static final int SHOW_WEB_VIEW_MSG = 161;

    
    /**
     * Activity class that a tapped notification brings back to the front.
     */
    protected static Class<?> mainCls;

    protected static Activity mainActivity;
    /**
     * Non-null only while a web view is open; GCMsgHandler sets it on show and clears it on quit.
     */
    private static MyWebView myWebView;
    static IAndroidListener mAndroidListener;

    /**
     * Cached results: once set, GetAndroidID and GetNetworkMac return them without querying the
     * system again.
     */
    public static String strAndroidID;

    public static String strNetworkMac;

    /**
     * Built in onCreate, so its no-argument constructor binds it to the looper of the thread that
     * called onCreate.
     */
    public static Handler handlerMsg; //Message的处理

    public static void SetAndroidListener(IAndroidListener callback) {
        mAndroidListener = callback;
    }

    /**
     * Callbacks into the engine; IsCallBack decides whether SetScreenOrientation hands the request
     * off or rotates the activity itself.
     */
    public interface IAndroidListener {
        void SendWebClose(String in);
        boolean IsCallBack();
        void SendOrientation(String in);
        void SendGameShareSucc(String in);
        void SendGameShareFail(String in);
        void SendWebParam(String in);

        void SendAlertDialog(String in);
        void SendCommonDialog(String in);

    }
    /**
     * Replaces the stored activity on every call, so after a restart all helpers act on the newest
     * instance.
     */
    public static void onCreate(Bundle savedInstanceState,Activity act,Class<?> cls){
        Log.d(TAG, "onCreate: "+act +" preact: "+mainActivity);


        mainActivity = act;
        mainCls = cls;
        handlerMsg = new GCMsgHandler(mainActivity);
        DeviceInfoApi.SetActivity(act);
    }

    /**
     * While a web view is open, the resume goes to it; otherwise the launch intent is checked for
     * a returning payment link.
     */
    public static void onResume(){
        if (null != myWebView) {
            myWebView.onResume();
        }else {
            ProcessExtraData();

        }
    }

    public static void onRestart(){
    }

    /**
     * Example: the data "<scheme>?code=2" splits at "?" into two parts, the second splits at "="
     * into ["code","2"], so iCode is 2 and the engine gets "codapayComplete". Any other shape
     * returns quietly, and a non-numeric code is caught and logged.
     */
    private static void ProcessExtraData() {

        try {
            String strProcessExtraData = mainActivity.getIntent().getDataString();
            Log.d(TAG, "ProcessExtraData strProcessExtraData: " + strProcessExtraData);
            // Data of 10 characters or fewer is ignored.
            if (null == strProcessExtraData || strProcessExtraData.length() <= 10)
                return;

            if (!strProcessExtraData.startsWith(mainActivity.getString(Tools.getSring(mainActivity, "ipa_result_scheme_url"))))
                return;

            String[] strCodeTemp = strProcessExtraData.split("\\?");
            if (2 != strCodeTemp.length)
                return;
            String[] strCodeTemp2 = strCodeTemp[1].split("=");
            if (2 != strCodeTemp2.length)
                return;


            int iCode = Integer.valueOf(strCodeTemp2[1]);
            if (2 == iCode) {
                // Clears the data so a later resume does not report the same completion again.
                mainActivity.getIntent().setData(null);

                mAndroidListener.SendWebParam("codapayComplete");
            }
        } catch (Exception e) {
            Log.d(TAG, "ProcessExtraData Exception: " + e.getMessage());
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        if (null != myWebView) {
            myWebView.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Loads the target class by its full name and passes the string to it as the "UNITY_DATA"
     * extra; REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
     */
    public static void OpenActivity(String strActivityName,String szUserLoginData)
    {
        try {
            Log.d(TAG,"OpenActivity,strActivityName="+strActivityName+",szUserLoginData="+szUserLoginData);
            Intent intent = new Intent(mainActivity, Class.forName(strActivityName));
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("UNITY_DATA",szUserLoginData);
            safedk_Activity_startActivity(mainActivity, intent);
        } catch (Exception e) {
            Log.d(TAG, "OpenActivity Exception: " + e.getMessage());
        }
    }

    public static String GetSelfPackageName()
    {
        return mainActivity.getPackageName();
    }

    /**
     * Returns a stable device key in this order: the value saved under "MAC", then the p2p0
     * hardware address, then the advertising ID, then the Android ID, and the literal "null" if
     * none exists. The first value found is saved, so later calls return it even if the sources
     * change.
     */
    public static String GetMacAddress()
    {

        SharedPreferences sharedPreferences = mainActivity.getSharedPreferences(GetSelfPackageName(), Context.MODE_PRIVATE);

        String strTemp = sharedPreferences.getString("MAC", null);
        Log.d(TAG, "SharedPreferences get MAC = "+strTemp);
        if (strTemp != null) {
            return strTemp;
        }
        else{
            strTemp = GetNetworkMac();
            if(strTemp != null){
                SharedPreferences.Editor edit = sharedPreferences.edit();    //获取编辑器
                edit.putString("MAC",strNetworkMac);
                Log.d(TAG, "SharedPreferences put MAC = "+strNetworkMac);

                edit.commit();    //提交修改
                return strNetworkMac;
            }
            else{
                if (!Tools.strIsNullOrEmpty(DeviceInfoApi.GetGAID())) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();    //获取编辑器
                    edit.putString("MAC",DeviceInfoApi.GetGAID());
                    Log.d(TAG, "SharedPreferences put MAC = "+DeviceInfoApi.GetGAID());

                    edit.commit();    //提交修改
                    return DeviceInfoApi.GetGAID();
                } else {
                    strTemp = GetAndroidID();
                    if(strTemp != null){
                            SharedPreferences.Editor edit = sharedPreferences.edit();    //获取编辑器
                            edit.putString("MAC",strAndroidID);
                            Log.d(TAG, "SharedPreferences put MAC = "+strAndroidID);

                            edit.commit();    //提交修改
                            return strAndroidID;
                        }
                }
            }
        }
        return "null";
    }

    /**
     * Only the interface named "p2p0" is used, and the first success is cached in strNetworkMac.
     * If no such interface has an address, it returns null.
     */
    public static String GetNetworkMac()
    {
        if(strNetworkMac != null)
            return strNetworkMac;


        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("p2p0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    continue;
                }

                StringBuilder res1 = new StringBuilder();
                for (int i = 0; i < macBytes.length; ++i) {
                    // %02X on a byte prints it unsigned in two hex digits, so the bytes {0x0A,
                    // (byte)0xF3} give "0A:F3:", and the trailing colon is then removed to give
                    // "0A:F3".
                    res1.append(String.format("%02X:",macBytes[i]));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                strNetworkMac = res1.toString();
                Log.d(TAG,"GetNetworkMac strNetworkMac: "+strNetworkMac);
                return strNetworkMac;
            }
        } catch (Exception ex) {
            Log.d(TAG,"GetNetworkMac Exception: "+ex.getMessage());
        }
        return strNetworkMac;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID once and caches it; if the read fails, it returns null and
     * tries again on the next call.
     */
    public static String GetAndroidID()
    {
        if(strAndroidID != null)
            return strAndroidID;

        try {
            strAndroidID = Settings.Secure.getString(mainActivity.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID );
            Log.d(TAG,"GetAndroidID strAndroidID: "+strAndroidID);
        } catch (Exception ex) {
            Log.d(TAG,"GetAndroidID Exception: "+ex.getMessage());
        }
        return strAndroidID;
    }

    /**
     * Only passes the request on to WebViewDlgMsg, with empty strings for the last two arguments.
     */
    public static  void OpenWebView(String  url,String  name,String landscape) {

        Log.d(TAG,"OpenWebView   "+url+"  "+name +" "+landscape+"mainActivity:"+mainActivity);

        WebViewDlgMsg.ShowWebViewDlg(mainActivity,name,url,landscape,"","");
    }

    /**
     * Play Store detail links open in the store app package, and other URLs open in the stock
     * browser activity by explicit class name. If either launch throws, for example because that
     * app is missing, it retries with a plain ACTION_VIEW intent, and a second failure is
     * swallowed.
     */
    public static void OpenBrowser(String url)
    {
        try {
            if (url.indexOf("play.google.com/store/apps/details") != -1) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setPackage("com.android.vending");
                safedk_Activity_startActivity(mainActivity, intent);
            } else {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                i.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                safedk_Activity_startActivity(mainActivity, i);
            }
        }catch(Exception e) {
            try {
                Uri uri = Uri.parse(url);

                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                safedk_Activity_startActivity(mainActivity, it);

            }
            catch(Exception ex){}
        }
    }

    /**
     * Truncated to at most 31 characters; GetDeviceManufacturer and GetDeviceUserName cut to 15.
     */
    public static String GetOsVersion(){
        String strVer = android.os.Build.VERSION.RELEASE; //系统版本
        if(strVer.length() > 31)
            strVer = strVer.substring(0,31);
        return strVer;
    }

    /**
     * Returns "" when the package lookup fails; GetSelfAppVersionCode returns 1 in that case.
     */
    public static String GetSelfAppVersion()
    {
        String strAppVer = "";
        try {

            PackageInfo packInfo= mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(),0);
            if(packInfo!=null)
            {
                strAppVer=packInfo.versionName;
                return strAppVer;
            }

        }
        catch(Exception e)
        {

        }
        return strAppVer;
    }
    public static int GetSelfAppVersionCode()
    {
        int iAppVer = 1;
        try {

            PackageInfo packInfo= mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(),0);
            if(packInfo!=null)
            {
                iAppVer=packInfo.versionCode;
            }

        }
        catch(Exception e)
        {

        }
        return iAppVer;
    }
    /**
     * When the listener asks for callbacks, the engine handles the rotation. Otherwise "0"
     * requests landscape, "1" requests portrait and other numbers do nothing. A non-numeric string
     * throws NumberFormatException to the caller.
     */
    public static void SetScreenOrientation(String data){
        if(mAndroidListener.IsCallBack())
        {
            mAndroidListener.SendOrientation(data);
            return;
        }
        int ivalue = Integer.valueOf(data).intValue();
        if(ivalue == 0)
        {
            if(mainActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if(ivalue == 1){
            if(mainActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }
    /**
     * Only code 3 is handled: it returns 1 when the device has no light sensor and 0 when it has
     * one. Any other code returns -1.
     */
    public static int GetPrivacyState(int scode)
    {
        int iRetValue = -1;
        switch(scode) {
            case 3:  //光线传感器
            {
                SensorManager sensorManager = (SensorManager)mainActivity.getSystemService(Context.SENSOR_SERVICE);
                Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                if(sensor == null)
                    iRetValue =1; //无传感器
                else
                    iRetValue = 0;
            }
                break;
        }
        return iRetValue;
    }
    public static String GetSysLanguageName()
    {
        // Locale.toString writes a script as "_#Hans"; removing "#" turns "zh_CN_#Hans" into
        // "zh_CN_Hans".
        String strLanguage = Locale.getDefault().toString().replace("#","");
        Log.d(TAG,"GetSysLanguageName():" + strLanguage);
        return strLanguage;
    }

    /**
     * Maps the locale string to an engine language number, with 0 for anything unlisted. zh_CN and
     * zh_SG are checked before the general "zh_" prefix, so they get 5 and not 3. A tagged string
     * such as "zh_CN_Hans" fails the exact match and gets 3.
     */
    public static int GetSysLanguageType()
    {
        int iLanguageType = 0;
        String strSysLanguage;
        strSysLanguage = GetSysLanguageName();
        if("ms_MY".equals(strSysLanguage)) {  //马来西亚
            iLanguageType = 1;
        }else if("vi_VN".equals(strSysLanguage)) { //越南
            iLanguageType = 2;
        }else if("zh_CN".equals(strSysLanguage) || "zh_SG".equals(strSysLanguage)) { //中国大陆，新加坡
            iLanguageType = 5;
        }else if(strSysLanguage.startsWith("zh_")) {        //中文、香港等
            iLanguageType = 3;
        }else if("in_ID".equals(strSysLanguage)) { //印度尼西亚
            iLanguageType = 4;
        }else if("th_TH".equals(strSysLanguage)) { //泰语
            iLanguageType = 6;
        }
        return iLanguageType;
    }
    public static String GetCountryName()
    {
        String strCountry = Locale.getDefault().getCountry().replace("#","");
        Log.d(TAG,"GetCountryName():" + strCountry);
        return strCountry;
    }
    /**
     * Uses the ICU TimeZone from API 24 on and java.util.TimeZone before that. If both throw, it
     * returns the literal "null".
     */
    public static String GetTimeZone()
    {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                return TimeZone.getDefault().getID();
            } else {
                return java.util.TimeZone.getDefault().getID();
            }
        }catch(Exception e)
        {
            Log.d(TAG,"GetTimeZone():" + e.getMessage());
        }
        return "null";
    }

    public static String GetDeviceManufacturer()
    {
        String strValue = android.os.Build.BRAND;
        if(strValue.length() > 15)
            strValue = strValue.substring(0,15);
        Log.d(TAG,"GetDeviceManufacturer():" + strValue);
        return strValue;
    }

    public static String GetDeviceUserName()
    {
        String strValue = android.os.Build.MODEL;
        if(strValue.length() > 15)
            strValue = strValue.substring(0,15);
        Log.d(TAG,"GetDeviceUserName():" + strValue);
        return strValue;
    }

    /**
     * Returns "1" for portrait when height is greater than width, and "0" otherwise, which
     * includes a square screen.
     */
    public  static String GetScreenOrientation(){

        DisplayMetrics dm = new DisplayMetrics();
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        Log.d(TAG,"GetScreenOrientation   "+width+"  "+height );

        if(  height > width)
            return "1";
        else
            return "0";
    }

    /**
     * An empty string means nothing is cached yet, in both this field and the path fields below.
     */
    private static  String m_strSdPath = "";

    /**
     * Overrides the cached path; passing "" makes the next GetSDResPath look the path up again.
     */
    public static void SetSDResPath(String in_path)
    {
        m_strSdPath = in_path;
    }

    /**
     * Resolves the app's external cache directory with a trailing "/". If getExternalCacheDir
     * returns null, the exception is caught, the field stays empty, and the next call tries again.
     */
    public static String GetSDResPath()
    {
        if(m_strSdPath.length() > 0) //使用上次的缓存
            return m_strSdPath;
        try {
            m_strSdPath = mainActivity.getApplicationContext().getExternalCacheDir().getPath();
            if (!m_strSdPath.endsWith("/"))
                m_strSdPath = m_strSdPath + "/";
        }
        catch (Exception e)
        {
            Log.d(TAG,"GetSDResPath:Exception="+e.getMessage());
        }

        Log.d(TAG,"GetSDResPath:strPath="+m_strSdPath+","+mainActivity.getApplicationInfo().packageName);

        return m_strSdPath;
    }

    /**
     * The copy runs on a new thread, which Looper.prepare gives a looper of its own. The
     * surrounding try only covers starting the thread, so an exception inside run() is not logged
     * here.
     */
    public static void CopyTextToSysClipBoard(final String strCopyText )
    {
        try {
            new Thread(new Runnable() {
                public void run() {
                    Looper.prepare();



                    ClipboardManager cmb = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("text",strCopyText);
                    cmb.setPrimaryClip(mClipData);
                }
            }).start();
        }
        catch (Exception e)
        {
            Log.d(TAG,"CopyTextToSysClipBoard:Exception="+e.getMessage());
        }
    }

    private static  String m_strCocos2dxSDResPath = "";
    private static  String m_strCocos2dxWritablePath = "";

    /**
     * Internal files directory, cached after the first success; it has no trailing slash, unlike
     * GetSDResPath.
     */
    public static String GetCocos2dxWritablePath()
    {
        if(m_strCocos2dxWritablePath.length() > 0) //使用上次的缓存
            return m_strCocos2dxWritablePath;
        try {
            m_strCocos2dxWritablePath = mainActivity.getFilesDir().getAbsolutePath();
        }
        catch (Exception e)
        {
            Log.d(TAG,"GetCocos2dxWritablePath:Exception="+e.getMessage());
        }
        Log.d(TAG,"GetCocos2dxWritablePath:strPath="+m_strCocos2dxWritablePath+","+mainActivity.getApplicationInfo().packageName);

        return m_strCocos2dxWritablePath;
    }
    /**
     * Uses the external storage root when it is mounted. Otherwise, or if the check throws, it
     * falls back to the internal writable path.
     */
    public static String GetCocos2dxSDResPath()
    {
        if(m_strCocos2dxSDResPath.length() > 0) //使用上次的缓存
            return m_strCocos2dxSDResPath;
        try {

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                m_strCocos2dxSDResPath  = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else {
                m_strCocos2dxSDResPath = GetCocos2dxWritablePath();
            }

        }
        catch (Exception e)
        {
            m_strCocos2dxSDResPath = GetCocos2dxWritablePath();
        }
        Log.d(TAG,"GetCocos2dxSDResPath:strPath="+m_strCocos2dxSDResPath+","+mainActivity.getApplicationInfo().packageName);

        return m_strCocos2dxSDResPath;
    }

    private static  String m_strExternalPath = "";

    /**
     * Uses the same lookup and trailing "/" rule as GetSDResPath but keeps its own cache, so
     * SetSDResPath does not change it.
     */
    public static String GetExternalPath()
    {
        if(m_strExternalPath.length() > 0) //使用上次的缓存
            return m_strExternalPath;
        try {
            m_strExternalPath = mainActivity.getApplicationContext().getExternalCacheDir().getPath();
            if (!m_strExternalPath.endsWith("/"))
                m_strExternalPath = m_strExternalPath + "/";
        }
        catch (Exception e)
        {
            Log.d(TAG,"GetExternalPath:Exception="+e.getMessage());
        }
        Log.d(TAG,"GetExternalPath:strPath="+m_strExternalPath+","+mainActivity.getApplicationInfo().packageName);

        return m_strExternalPath;
    }

    /**
     * Posted to the main looper, so it can be called from any thread; a gravity of 0 keeps the
     * default toast position.
     */
    public static void ShowToast(final String strMessage,final int duration,final int gravity,final int xOffset,final int yOffset ){

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if(0 == gravity)
                    Toast.makeText(mainActivity, strMessage, duration).show();

                else {
                    Toast toast = Toast.makeText(mainActivity, strMessage, duration);
                    toast.setGravity(gravity, xOffset, yOffset);
                    toast.show();
                }
            }
        });

    }

    /**
     * A button is added only when its text is non-null, non-empty and not the literal "null".
     * Confirm sends "alertDialogSVConfirm" to the listener and cancel sends "alertDialogSVCancel".
     */
    public static void ShowAlertDialog(String  strTitle,String  strMessage,String  strPositive ,String  strNegative ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(strTitle);

        builder.setMessage(strMessage);

        if (null != strPositive && !strPositive.equals("null") && strPositive.length() > 0) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mAndroidListener.SendAlertDialog("alertDialogSVConfirm");
                }
            };
            builder.setPositiveButton(strPositive, listener);
        }

        if (null != strNegative && !strNegative.equals("null") && strNegative.length() > 0) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mAndroidListener.SendAlertDialog("alertDialogSVCancel");
                }
            };
            builder.setNegativeButton(strNegative, listener);
        }

        final AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    /**
     * Runs on the main looper. A click reports "funID,index" to the listener, so a press of button
     * 1 in dialog 7 sends "7,1".
     */
    public static void ShowCommonDialog(final int iFunID,final String strMessage,final String strButtonData ) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                CommonDialog cd = new CommonDialog(mainActivity).setFunID(iFunID).setMessage(strMessage).setButtonData(strButtonData).setListener( new CommonDialog.OnCommonDialogClickListener() {
                    @Override
                    public void onCommonDialogClick(int iFunID, int iIndex){ //回调接口
                        mAndroidListener.SendCommonDialog(iFunID + "," + iIndex);
                    }
                });
                cd.show();
            }
        });
    }

    /**
     * Exits through handlerMsg, so onCreate must already have built the handler.
     */
    public static void GameExit(String strData)
    {
        Message msg = new Message();
        msg.what = GAME_EXIT_MSG;
        handlerMsg.sendMessage(msg);
    }

    /**
     * Types 1 to 3 open the URL with ACTION_VIEW in one fixed app package each, and any other type
     * opens the system share sheet with the URL as plain text. Success is reported as soon as
     * startActivity returns. A missing target app throws, and the exception message is reported as
     * the failure.
     */
    public static void GameShare(int iType,String strUrl)
    {
        try {
            if (iType == 1){ //Facebook
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage("com.facebook.katana");
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(strUrl));
                safedk_Activity_startActivity(mainActivity, intent);
            }else if (iType == 2){        //Messager
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage("com.facebook.orca");
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(strUrl));
                safedk_Activity_startActivity(mainActivity, intent);
            }else if (iType == 3){    //WhatsApp

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage("com.whatsapp");
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(strUrl));
                safedk_Activity_startActivity(mainActivity, intent);

            }else{                    //other
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,strUrl);
                safedk_Activity_startActivity(mainActivity, intent);

            }

            mAndroidListener.SendGameShareSucc(""+iType);
        }catch(Exception e) {
            Log.d(TAG,"GameShare:Exception="+e.getMessage());
            mAndroidListener.SendGameShareFail(e.getMessage());
        }
    }
    /**
     * Handles numeric message codes: 164 exits, 161 opens the web view, 162 closes it and 177
     * forwards msg.obj to the listener.
     */
    static class GCMsgHandler extends Handler {
        WeakReference<Activity> mActivity;

        GCMsgHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The process is killed before the following lines, after finishing the activity.
                case GAME_EXIT_MSG:
                    System.out.println("here exit");
                    mainActivity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    ActivityManager am = ((ActivityManager)mainActivity.getSystemService(Context.ACTIVITY_SERVICE));
                    if(Integer.valueOf(android.os.Build.VERSION.SDK).intValue() < android.os.Build.VERSION_CODES.FROYO)
                        am.restartPackage(GetSelfPackageName());
                    else
                        am.killBackgroundProcesses(GetSelfPackageName());
                    break;
                case SHOW_WEB_VIEW_MSG:
                    Log.d(TAG,"SHOW_WEB_VIEW_MSG:strNeedRotate="+WebViewDlgMsg.m_strNeedLandscape+",strWidth=("+WebViewDlgMsg.m_strWidth.length()+")"+WebViewDlgMsg.m_strWidth+",strHeight=("+WebViewDlgMsg.m_strHeight.length()+")"+WebViewDlgMsg.m_strHeight);

                    // The landscape overload is used when landscape is requested or either size is
                    // empty; the sized overload is used only when both width and height are given.
                    if( WebViewDlgMsg.m_strNeedLandscape.equalsIgnoreCase("1") ||WebViewDlgMsg.m_strWidth.length() == 0 || WebViewDlgMsg.m_strHeight.length() == 0)
                    {

                        MyWebView.InitInfo( WebViewDlgMsg.m_strUrl, WebViewDlgMsg.m_strTitle,  WebViewDlgMsg.m_strNeedLandscape);	//一定得在创建对象前执行
                    }
                    else
                    {
                        MyWebView.InitInfo( WebViewDlgMsg.m_strUrl, WebViewDlgMsg.m_strTitle,  WebViewDlgMsg.m_strWidth, WebViewDlgMsg.m_strHeight);
                    }
                    // Reuses an open web view, so a second show request refreshes it instead of
                    // stacking a new one.
                    if(myWebView == null) {
                        myWebView = new MyWebView(mainActivity);
                    }
                    myWebView.show();
                    break;

                case MyWebView.WEB_VIEW_QUIT_MSG:   //关闭网页
                    if(myWebView != null) {
                        // Puts the screen back in its old mode only when that mode differs from
                        // the current one, "1" meaning portrait and "0" landscape.
                        if( (WebViewDlgMsg.m_strOldScreen.equalsIgnoreCase("1") && AndroidBaseApi.GetScreenOrientation().equalsIgnoreCase("0")) || (WebViewDlgMsg.m_strOldScreen.equalsIgnoreCase("0") && AndroidBaseApi.GetScreenOrientation().equalsIgnoreCase("1")) )
                            SetScreenOrientation(  WebViewDlgMsg.m_strOldScreen);
                        Log.d(TAG,"WEB_VIEW_QUIT_MSG dismiss webView");

                        myWebView.dismiss();
                        // Clearing the field sends later onResume calls back to ProcessExtraData
                        // and stops onActivityResult from forwarding.
                        myWebView = null;
                        String strCallUE = (String) msg.obj;
                        mAndroidListener.SendWebClose(strCallUE);
                    }
                    break;

                // Passes the string in msg.obj to the engine unchanged.
                case MyWebView.WEB_VIEW_PARAM:   //数据返回给UE
                    String strParam = (String) msg.obj;
                {
                    mAndroidListener.SendWebParam(strParam);
                }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Logs the call through the imported Logger and ignores a null intent.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * 触发震动
     * @param duration  毫秒
     */
    public static void Vibrate(final long duration )
    {
        try {
            Vibrator vibrator = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
            if( vibrator.hasVibrator() ) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(duration);
                }
            }
        }catch (Exception e)
        {
            Log.d(TAG,"GetSDResPath:Exception="+e.getMessage());
        }
    }

    /**
     *  发通知
     * @param id            通知id
     * @param channelId     通知组
     * @param channelName   组名称
     * @param strTitle      通知标题
     * @param strText       通知内容详情
     */
    public static void SendNotification( int id,
                                         String channelId,
                                         String channelName,
                                         String strTitle,
                                         String strText )
    {
        // Sends at most one notification per day for the same channel: it stops when the stored
        // "yyyyMMdd" day equals today and the stored channel equals channelId. Only the last
        // channel is stored, so calls for channels A, B and then A on one day all send. The record
        // is saved before posting, so a failed post still counts for that day.
        try {
            SharedPreferences sharedPreferences = mainActivity.getSharedPreferences(GetSelfPackageName(), Context.MODE_PRIVATE);
            String lastDate    = sharedPreferences.getString("LAST_LOGIN_DATE", null);
            String lastChannel = sharedPreferences.getString("CHANNEL_ID", null);

            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");// 设置日期显示格式
            Date date = new Date();
            String dateString = formatter.format(date);
            if (null != lastDate
                    && lastDate.equals(dateString)
                    && null != lastChannel
                    && lastChannel.equals(channelId)) {
                return;
            }

            SharedPreferences.Editor edit = sharedPreferences.edit();    //获取编辑器
            edit.putString("LAST_LOGIN_DATE", dateString);
            edit.putString("CHANNEL_ID", channelId);
            edit.commit();    //提交修改

            // From API 26 on a notification must name an existing channel, so the channel is
            // created first; creating it again with the same ID does not add a duplicate.
            if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O )
            {
                int importance = NotificationManager.IMPORTANCE_HIGH; //重要等级
                NotificationChannel mChannel = new NotificationChannel( channelId, channelName, importance );

                //最后在notificationmanager中创建该通知渠道
                NotificationManager mNotificationManager = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.createNotificationChannel(mChannel);
            }

            //1.点击跳转
            Intent mIntent= new Intent(mainActivity, mainCls );
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);//如果再按一遍这个通知，就会回到程序（而不是重新启动），并且是保持上次操作的状态
            // The request code is fixed. FLAG_IMMUTABLE sets the mutability that newer Android
            // versions require for every PendingIntent.
            PendingIntent mPendingIntent = PendingIntent.getActivity(mainActivity, 20230427, mIntent, PendingIntent.FLAG_IMMUTABLE);

            //3. 通知的标题, 内容.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mainActivity, channelId)
                    .setContentTitle(strTitle)
                    .setContentText(strText)
                    .setContentIntent(mPendingIntent)
                    .setSmallIcon(com.neptune.unityandroidcoreplugin.R.drawable.ic_launcher) // 内容设置
                    .setPriority(NotificationCompat.PRIORITY_HIGH)//设置优先级
                    .setAutoCancel(true);//在点击的时候，让通知自动取消
            // 4. 发送消息
            NotificationManagerCompat mNotificationManagerCompat = NotificationManagerCompat.from(mainActivity);
            // Posting again with the same id replaces the notification already shown under that
            // id.
            mNotificationManagerCompat.notify(id, mBuilder.build());
        }catch (Exception e)
        {
            Log.d(TAG,"SendNotification:Exception="+e.getMessage());
        }
    }

}
