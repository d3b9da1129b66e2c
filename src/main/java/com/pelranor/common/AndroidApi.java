/*
 * Bridges an Android activity to a native game layer through JNI. The host activity forwards its
 * lifecycle callbacks to the static on methods, which set up the base API and the purchase,
 * Facebook, service and AppsFlyer helpers, and push launch data to native code on each resume.
 * Native code calls the static getters for device facts, storage paths, network state and the left
 * cutout inset, and calls the purchase dialog and tracking methods. Results go back through the
 * native methods declared at the end. All state is static and shared, so onCreate must run before
 * anything that uses mainActivity.
 */
package com.pelranor.common;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebView;

import com.base.AndroidBaseApi;
import com.base.AppsFlyerFactory;
import com.base.DeviceInfoApi;
import com.taltaria.InAppPurchasesDialog;

public class AndroidApi extends AndroidBaseApi {
	
	private static final String TAG = "AndroidApi ";
	/**
	 * Left cutout inset in pixels. It stays 0 below Android P, when no cutout is reported, or
	 * until the measurement posted by adapterNotchScreen has run.
	 */
	private static int  m_iSafeAreaLeft = 0;
	/**
	 * Cached result of GetUnitySDResPath. Empty means not yet computed, so a failed lookup is
	 * tried again on the next call.
	 */
	private static String m_strUnitySdPath="";

	/**
	 * Listener handed to the base API in onCreate. Dialog and web view events go straight to
	 * native code, share and orientation events are ignored, and IsCallBack reports false.
	 */
	static IAndroidListener	mAndroidListener = new IAndroidListener()
	{
		public void SendCommonDialog(String str)
		{
			nativeCommonDialog(str);
		}
		public void SendAlertDialog(String str)
		{
			nativeAlertDialog(str);
		}
		public void SendWebClose(String str)
		{
			nativeWebViewClose();
		}
		public void SendWebParam(String str)
		{
			nativeCallBackWebViewReturnParam(str);
		}
		public void SendGameShareFail(String str)
		{

		}
		public void SendGameShareSucc(String str)
		{

		}
		public void SendOrientation(String str)
		{
		}
		public boolean IsCallBack()
		{
			return false;
		}
	};
	
	//activity回调
	public static void onCreate(Bundle savedInstanceState, Activity activity, Class<?> cls) {
		// The base class is set up first, then the listener is registered and each helper is given
		// the same activity.
		AndroidBaseApi.onCreate(savedInstanceState, activity, cls);
		AndroidBaseApi.SetAndroidListener(mAndroidListener);
		InAppPurchasesApi.SetActivity(activity);
		FacebookApi.SetActivity(activity);
		IxlanorServiceApi.SetActivity(activity);
		AppsFlyerFactory.SetActivity(activity);
		// Keeps the display awake while this window is visible.
		mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Must run before any WebView is created in this process, which is why it is called from
		// onCreate.
		SetWebViewDataDirectorySuffix("cocos_webview");

		adapterNotchScreen(activity);
	}
	public static void onStart() {		
	}
	public static void onResume() {
		// Launch data is sent to native code again on every resume, before the base resume runs.
		CheckUnityData();
		AndroidBaseApi.onResume();
		IxlanorServiceApi.onResume();
	}
	public static void onNewIntent(Intent intent) {		
	}	
	public static void onPause() {		
	}
	public static void onStop() {		
	}
	public static void onDestroy() {
		InAppPurchasesApi.onDestroy();
	}
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		AndroidBaseApi.onActivityResult(requestCode,resultCode,data);
        FacebookApi.onActivityResult(requestCode,resultCode,data);
        IxlanorServiceApi.onActivityResult(requestCode,resultCode,data);
	}
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		IxlanorServiceApi.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}
	//异形屏适配
	private static void adapterNotchScreen(Activity activity) {
		// Cutout insets exist only from Android P, so older devices keep the default 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			final View decorView = activity.getWindow().getDecorView();
			// Posting defers the read until the decor view is attached. Before that,
			// getRootWindowInsets returns null and nothing would be recorded.
			decorView.post(new Runnable() {
				@Override
				public void run() {

					WindowInsets windowInsets = decorView.getRootWindowInsets();
					if (windowInsets != null) {
						DisplayCutout displayCutout = windowInsets.getDisplayCutout();
						if (displayCutout != null) {
							m_iSafeAreaLeft = displayCutout.getSafeInsetLeft();
							Log.d(TAG, "adapterNotchScreen " + "getSafeInsetLeft " + m_iSafeAreaLeft);
						}
					}
				}
			});
		}
	}

	//获取顶部异形屏左侧安全区域
	public static int GetUnsafeAreaLeft() {
		// Returns 0 until the posted measurement has run, so an early caller can see 0 even on a
		// notched screen.
		return m_iSafeAreaLeft;
	}

	//设置WebView数据目录后缀
	private static void SetWebViewDataDirectorySuffix(String name){
		// WebView.setDataDirectorySuffix throws IllegalStateException if a WebView already exists
		// in the process. The exception is only logged, and the default directory is kept.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				WebView.setDataDirectorySuffix(name);
			}
		}
		catch (Exception e) {
			Log.d(TAG, "SetWebViewDataDirectorySuffix Exception: " + e.getMessage());
		}
	}


	//获取系统信息
	public static String GetSysDeviceInfo(String strFlag){


		// Flags are compared in order and the first match wins. An unrecognized flag yields "0",
		// and a null flag throws NullPointerException at the first comparison. Each branch returns
		// the helper's string unchanged.
		if(strFlag.equals("GetBatteryLevel"))
		{
			return DeviceInfoApi.GetBatteryLevel();
		}
		else if(strFlag.equals("GetBatteryCharging"))
		{
			return DeviceInfoApi.GetBatteryCharging();
		}
		else if(strFlag.equals("GetDeviceAndroidID"))
		{
			return DeviceInfoApi.GetDeviceAndroidID();
		}
		else if(strFlag.equals("GetDeviceRootFlag"))
		{
			return  DeviceInfoApi.GetDeviceRootFlag();
		}
		else if(strFlag.equals("GetDeviceBrand"))
		{
			return DeviceInfoApi.GetDeviceBrand();
		}
		else if(strFlag.equals("GetDeviceModel"))
		{
			return DeviceInfoApi.GetDeviceModel();
		}
		else if(strFlag.equals("GetDeviceDevice"))
		{
			return DeviceInfoApi.GetDeviceDevice();
		}
		else if(strFlag.equals("GetDeviceProduct"))
		{
			return DeviceInfoApi.GetDeviceProduct();
		}
		else if(strFlag.equals("GetDeviceCPUABI"))
		{
			return DeviceInfoApi.GetDeviceCPUABI();
		}
		else if(strFlag.equals("GetDeviceFubgerprint"))
		{
			return DeviceInfoApi.GetDeviceFubgerprint();
		}
		else if(strFlag.equals("GetCacheDir"))
		{
			return DeviceInfoApi.GetCacheDir();
		}
		else if(strFlag.equals("GetSensorNum"))
		{
			return  DeviceInfoApi.GetSensorNum();
		}
		else if(strFlag.equals("GetSensorStepFlag"))
		{
			return DeviceInfoApi.GetSensorStepFlag();
		}
		else if(strFlag.equals("GetADBFlag"))
		{
			return DeviceInfoApi.GetADBFlag();
		}
		else if(strFlag.equals("GetBatteryLevel"))
		{
			return DeviceInfoApi.GetBatteryLevel();
		}
		else if(strFlag.equals("GetBatteryCapacity"))
		{
			return DeviceInfoApi.GetBatteryCapacity();
		}
		else if(strFlag.equals("GetTotalMemory"))
		{
			return  DeviceInfoApi.GetTotalMemory();
		}
		else if(strFlag.equals("GetTotalInternalMemory"))
		{
			return DeviceInfoApi.GetTotalInternalMemory();
		}
		else if(strFlag.equals("GetNetStatusName"))
		{
			return DeviceInfoApi.GetNetStatusName();
		}
		else if(strFlag.equals("GetCPUModel"))
		{
			return DeviceInfoApi.GetCPUModel();
		}
		else if(strFlag.equals("GetBuildTime"))
		{
			return  DeviceInfoApi.GetBuildTime();
		}
		else if(strFlag.equals("GetRoSimulatedPhone"))
		{
			// These two flags read system properties under fixed keys instead of calling a
			// dedicated helper.
			return DeviceInfoApi.GetSystemProperty("ro_simulated_phone");
		}
		else if(strFlag.equals("GetRoBuildCharacteristics"))
		{
			return DeviceInfoApi.GetSystemProperty("ro_build_characteristics");
		}
		else if(strFlag.equals("GetAppSignature"))
		{
			return DeviceInfoApi.GetAppSignature();
		}
		else if(strFlag.equals("GetOpenGLVersion"))
		{
			return DeviceInfoApi.GetOpenGLVersion();
		}
		else if(strFlag.equals("GetIxlanorDeviceID"))
		{
			return  DeviceInfoApi.GetIxlanorDeviceID();
		}
		else if(strFlag.equals("GetEmulatorDetect"))
		{
			return DeviceInfoApi.GetEmulatorDetect();
		}
		else if(strFlag.equals("GetIxlanorID"))
		{
			return DeviceInfoApi.GetIxlanorID();
		}
		else if(strFlag.equals("GetAppsFlyerUID"))
		{
			// The last two flags are answered by the AppsFlyer helper, not DeviceInfoApi.
			return AppsFlyerFactory.getAppsFlyerUID();
		}
		else if(strFlag.equals("GetAppsFlyerVersion"))
		{
			return AppsFlyerFactory.getAppsFlyerVersion();
		}
		else
		{
			return "0";
		}
	}

	public static void CheckUnityData()
	{
		// Reads the extra from the activity's current intent. A missing or empty value is replaced
		// by "1", so native code always receives a non-empty string.
		String strUnityData = mainActivity.getIntent().getStringExtra("UNITY_DATA");
		Log.d(TAG,"CheckUnityData,unityDate=" + strUnityData);
		if(strUnityData != null && strUnityData.length() > 0)
		{
			AndroidApi.nativeSendUserData(strUnityData);
		}
		else
		{
			AndroidApi.nativeSendUserData("1");
		}
	}



	public static String GetUnitySDResPath()
	{
		// After the first successful computation, the cached path is returned.
		if(m_strUnitySdPath.length() > 0)
		{
			return m_strUnitySdPath;
		}

		try
		{
			// Drops the last segment of the app's external files directory and ensures a trailing
			// slash. For example, ".../Android/data/pkg/files" becomes ".../Android/data/pkg/". If
			// getExternalFilesDir returns null, the exception is logged and "" is returned.
			m_strUnitySdPath = mainActivity.getApplicationContext().getExternalFilesDir(null).getPath();
			int iPos = m_strUnitySdPath.lastIndexOf("/");
			if (iPos != -1) {
				m_strUnitySdPath =m_strUnitySdPath.substring(0, iPos);
			}

			if(!m_strUnitySdPath.endsWith("/")){
				m_strUnitySdPath +="/";
			}
		}
		catch (Exception e)
		{
			Log.d(TAG, "GetUnitySDResPath:Exception=" + e.getMessage());
		}
		// The package name is used only in the log line.
		String strPackageName = mainActivity.getApplicationInfo().packageName;
		Log.d(TAG,"GetUnitySDResPath:strUnitySdPath="+m_strUnitySdPath + "," + strPackageName);
		return m_strUnitySdPath;
	}

	public static String GetNetStatusName()
	{
		return DeviceInfoApi.GetNetStatusName();
	}

	/**
	 * Returns "0" when no network is connected or the lookup throws.
	 */
	public static String GetNetStatusType()
	{
		String strNetInfo = "0";
		try
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) mainActivity.getSystemService(mainActivity.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if(networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected())
			{
				// Packs type and subtype into one number, type × 10000 + subtype. Type 1 with
				// subtype 0 gives "10000", and type 0 with subtype 13 gives "13".
				int iType =networkInfo.getType()* 10000;
				int iSubType = networkInfo.getSubtype();
				strNetInfo = String.valueOf(iType + iSubType);
			}

			Log.d(TAG,"GetNetStatusType: " + strNetInfo);
			return strNetInfo;
		}
		catch (Exception e)
		{
			Log.d(TAG,"GetNetStatusType Exception: " + e.getMessage());
			return strNetInfo;
		}
	}

	public static void OpenInAppPurchasesDialog(final  String strData)
	{
		// The dialog has to be built on the UI thread, so it is posted to the main looper. The
		// caller can be on any thread and returns before the dialog appears.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				new InAppPurchasesDialog(mainActivity)
						.setData(strData)
						.setListener(new InAppPurchasesDialog.OnInAppPurchasesClickListener() {
							@Override
							public void onInAppPurchasesClick(int iResult) {
								// The click result reaches native code unchanged, on the main
								// thread.
								AndroidApi.nativeInAppPurchases(iResult);
							}
						})
						.show();
			}
		});
	}

	/**
	 * Forwards all five values unchanged to the AppsFlyer helper.
	 */
	public static void TrackEvent(String eventName,String eventValue,String price, String currency, String revenueName)
	{
			AppsFlyerFactory.trackEvent(eventName,eventValue,price,currency,revenueName);
	}

	/**
	 * Implemented in native code. Calling any of these before the native library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public static native void nativeInAppPurchases(int iResult);
	public static native void nativeCommonDialog(String str);
	public static native void nativeAlertDialog(String str);
	public static native void nativeWebViewClose();
	public static native void nativeCallBackWebViewReturnParam(String str);
	public static native void nativeSendUserData(String str);

	/**
	 * Called by the Facebook and purchase listeners in this package to deliver their results.
	 */
	public static native void nativeCallBackVacResult(int iCallbackRet,String orderId,String message,int state);
	public static native void nativeCallBackGoogleVacData(String orderId,String purchaseData,String sign);
	public static native void nativeCallBackFBAuthReult(int iCallbackRet,String uid,String token,String message);
	public static native void nativeCallBackFBShareReult(int iCallbackRet,String message);
}
