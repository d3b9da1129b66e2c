/*
 * Reads hardware, build, locale, battery, memory, storage, network, sensor and package facts and
 * returns each as a string for callers to report. SetActivity must run first: it stores the
 * activity that every context-dependent getter reads, primes the battery fields and starts the
 * advertising-id lookup. Most getters catch their own exceptions and return a fixed default such
 * as "", "0" or "error" rather than failing. Three static fields are shared state: the battery
 * level and charging flag, written by the battery getter or its receiver, and the advertising id,
 * written by a background thread. The id getters chain together, falling back from advertising id
 * to Android ID to a generated value.
 */
package com.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * All members are static, so the class holds one shared activity reference and one cached copy of
 * each battery and advertising-id value for the whole process.
 */
public class DeviceInfoApi {

	/**
	 * Percent charge, refreshed by GetBatteryLevel; GetBatteryCharging only reads it.
	 */
	public static int iBatteryLevel = 0;
	/**
	 * 1 while charging, otherwise 0; on older SDKs it is set later by the broadcast receiver.
	 */
	public static int iBatteryCharging = 0;
	/**
	 * Stays empty until the background lookup in GetGAID stores an id, and also stays empty when
	 * the user has limited ad tracking.
	 */
	public static String strGAID = "";

	/**
	 * Read by most getters for a Context; while it is null those getters fall into their catch
	 * blocks and return their defaults.
	 */
	private static Activity m_mainActivity = null;

	/**
	 * Calls GetBatteryLevel and GetGAID right away so the shared fields start filling before the
	 * first report.
	 */
	public static void SetActivity(Activity activity)
	{
		m_mainActivity = activity;
		// 初始化电量
		GetBatteryLevel();
		// 初始化谷歌广告ID
		GetGAID();
	}

	// 获取监控版本
	public static String GetApiVersion()
	{
		return "1.02";
	}

	// 获取设备制造商
	public static String GetDeviceManufacturer()
	{
		return android.os.Build.MANUFACTURER;
	}
	// 获取设备产品名称
	public static String GetDeviceProduct()
	{
		return android.os.Build.PRODUCT;
	}
	// 获取设备品牌
	public static String GetDeviceBrand()
	{
		return android.os.Build.BRAND;
	}
	// 获取设备型号
	public static String GetDeviceModel() {
		return android.os.Build.MODEL;
	}
	// 获取设备主板名
	public static String GetDeviceBoard() {
		return android.os.Build.BOARD;
	}
	// 获取设备设计名
	public static String GetDeviceDevice() {
		return android.os.Build.DEVICE;
	}
	// 获取设备指纹信息
	public static String GetDeviceFubgerprint() {
		return android.os.Build.FINGERPRINT;
	}
	// 获取设备硬件名
	public static String GetDeviceHardware() {
		return android.os.Build.HARDWARE;
	}
	// 获取设备Host
	public static String GetDeviceHost() {
		return android.os.Build.HOST;
	}
	// 获取设备固件码
	public static String GetDeviceDisplay() {
		return android.os.Build.DISPLAY;
	}
	// 获取设备编译ID
	public static String GetDeviceId() {
		return android.os.Build.ID;
	}
	// 获取设备编译用户名
	public static String GetDeviceUser() {
		return android.os.Build.USER;
	}
	// 获取设备序列号
	public static String GetDeviceSerial() {
		return android.os.Build.SERIAL;
	}
	// 获取设备SDK版本
	public static String GetDeviceSDK()
	{
		return "" + android.os.Build.VERSION.SDK_INT;
	}
	// 获取设备安卓版本号
	public static String GetDeviceAndroidVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}

	// 产品的编译时间
	public static String GetBuildTime()
	{
		return "" + android.os.Build.TIME;
	}

	// 获取默认语言
	public static String GetDeviceDefaultLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	// 获取支持语言
	public static String GetDeviceSupportLanguage()
	{
		// Arrays.toString gives a bracketed, comma-separated list such as "[en, en_US, fr]".
		return java.util.Arrays.toString(Locale.getAvailableLocales());
	}

	// 获取设备安卓ID
	public static String GetDeviceAndroidID()
	{
		try
		{
			return android.provider.Settings.Secure.getString(m_mainActivity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		}
		catch(Exception ex)
		{
		}
		return "";
	}

	// 获取谷歌设备ID
	public static String GetGAID()
	{
		// Only starts a lookup while no id is cached; once one is stored, later calls return it
		// without touching the activity.
		if(strGAID == null || strGAID.length() == 0)
		{
			// Unlike most getters this line sits outside any try, so it needs SetActivity to have
			// run.
			final Context context = m_mainActivity.getApplicationContext();
			// The advertising-id call blocks, so it runs on its own thread.
			Thread new_thread = new Thread(new Runnable() {
				@Override
				public void run() {

					try
					{
						AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
						if(idInfo != null)
						{
							// An id is stored only when ad tracking is not limited.
							if (!idInfo.isLimitAdTrackingEnabled())
							{
								strGAID = idInfo.getId();
							}
						}
					}
					catch (Exception e) {
					}
				}
			});
			new_thread.start();
		}
		// Returns without waiting for the thread, so a caller may get "" now and the id on a later
		// call.
		return strGAID;
	}

	// 获取ClientID
	public static String GetClientID()
	{
		try
		{
			String androidid = GetDeviceAndroidID();
			String uuid = UUID.randomUUID().toString();
			String timespan = String.valueOf(System.currentTimeMillis());
			// The random UUID and the timestamp make the hashed value differ on every call, even
			// on the same device.
			String rand = androidid + "&" + uuid + "&" + timespan;
			return Tools.MD5(rand);
		}
		catch(Exception ex)
		{
		}
		return "";
	}

	// 获取ClientID，获取失败时生成随机ID
	public static String GetIxlanorID() {
		try {
			String strClientID = GetClientID();
			// Fewer than four characters means GetClientID failed (it returns "" on any
			// exception), so a readable fallback id is built instead.
			if (strClientID.length() < 4) {
				Random rand = new Random();
				// nextInt() % 10000 lies in -9999..9999, so int_rand lies in 1..19999; with time
				// 1700000000000 and a remainder of 345 the id is "hmr_1700000000000_10345".
				int int_rand = (rand.nextInt() % 10000) + 10000;
				Date currentTime = new Date();
				long datetime = currentTime.getTime();
				strClientID = "hmr_" + datetime + "_" + int_rand;
			}
			return strClientID;
		} catch (Exception ex) {
		}
		return "";
	}

	// 依次取GAID、安卓ID、IxlanorID作为设备ID
	public static String GetIxlanorDeviceID() {
		try {
			// Fallback order: advertising id, then Android ID, then a generated id; each source
			// counts as missing when shorter than four characters.
			String strDeviceId = GetGAID();
			if (strDeviceId.length() < 4) {
				strDeviceId = GetDeviceAndroidID();
			}
			if (strDeviceId.length() < 4) {
				strDeviceId = GetIxlanorID();
			}
			return strDeviceId;
		} catch (Exception ex) {
		}
		return "";
	}

	// 获取设备Root标记
	public static String GetDeviceRootFlag()
	{
		try
		{
			// Reports "1" only when an su binary exists at one of the two paths and its listing
			// shows it as executable; any other outcome gives "0".
			File file = new File("/system/bin/su");
			if(file != null && file.exists())
			{
				if(IsExecutable("/system/bin/su") == true)
				{
					return "1";
				}
			}
			file = new File("/system/xbin/su");
			if(file != null && file.exists())
			{
				if(IsExecutable("/system/xbin/su") == true)
				{
					return "1";
				}
			}
		}
		catch(Exception ex)
		{
		}
		return "0";
	}

	// 判断系统文件是否可执行
	private static boolean IsExecutable(String filePath)
	{
		Process p = null;
		try {
			String cmd = "ls -l " + filePath;
			p = Runtime.getRuntime().exec(cmd);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			String str = in.readLine();
			if (str != null && str.length() >= 4) {
				// In "ls -l" output such as "-rwsr-xr-x", index 3 is the owner execute slot, where
				// 's' marks setuid and 'x' plain execute.
				char flag = str.charAt(3);
				if (flag == 's' || flag == 'x')
					return true;
			}
		} catch (IOException e) {
		} finally {
			if (p != null) {
				// The ls process is destroyed in every case, including after a read error.
				p.destroy();
			}
		}
		return false;
	}

	// 获取CPUABI
	public static String GetDeviceCPUABI()
	{
		String strCPUABI = android.os.Build.CPU_ABI;
		String strCPUABI2 = android.os.Build.CPU_ABI2;
		// The second ABI is appended only when present, giving e.g. "arm64-v8a,armeabi-v7a" or
		// just "arm64-v8a".
		if(strCPUABI2 != null && strCPUABI2.length() > 0)
		{
			strCPUABI = strCPUABI + "," + strCPUABI2;
		}
		return strCPUABI;
	}

	// 获取缓存目录
	public static String GetCacheDir()
	{
		String strCacheDir = "";
		try
		{
			strCacheDir = m_mainActivity.getCacheDir().getPath();
		}
		catch(Exception ex)
		{
		}
		return strCacheDir;
	}

	// 获取传感器个数
	public static String GetSensorNum()
	{
		String strNum = "0";
		try
		{
			SensorManager sensorManager = (SensorManager)m_mainActivity.getSystemService(Context.SENSOR_SERVICE);
			List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ALL);
			if (list != null) {
				strNum = "" + list.size();
			}
		}
		catch(Exception ex)
		{
		}
		return strNum;
	}

	// 获取计步器传感器标记
	public static String GetSensorStepFlag()
	{
		String strFlag = "0";
		try
		{
			SensorManager sensorManager = (SensorManager)m_mainActivity.getSystemService(Context.SENSOR_SERVICE);
			Sensor sen = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
			if (sen != null) {
				strFlag = "1";
			}
		}
		catch(Exception ex)
		{
		}
		return strFlag;
	}

	// 获取ADB状态
	public static String GetADBFlag()
	{
		String strFlag = "0";
		try
		{
			// Reads the ADB_ENABLED setting, defaulting to 0 when it is absent, so the result is
			// normally "0" or "1".
			int state = android.provider.Settings.Secure.getInt(m_mainActivity.getContentResolver(), android.provider.Settings.Global.ADB_ENABLED, 0);
			strFlag = "" + state;
		}
		catch(Exception ex)
		{
		}
		return strFlag;
	}

	// 获取当前电池电量
	public static String GetBatteryLevel()
	{
		try
		{
			// From SDK O on, both values come directly from BatteryManager; below that, level
			// comes from BatteryManager and a one-shot receiver later refreshes level and
			// charging.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				BatteryManager mBatteryManager = (BatteryManager)m_mainActivity.getSystemService(Context.BATTERY_SERVICE);
				iBatteryLevel = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
				iBatteryCharging = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);

				// BATTERY_STATUS_CHARGING maps to 1. Other status codes map to 0.
				iBatteryCharging = (iBatteryCharging == BatteryManager.BATTERY_STATUS_CHARGING) ? 1 : 0; // 充电中
			}
			else
			{
				BatteryManager mBatteryManager = (BatteryManager)m_mainActivity.getSystemService(Context.BATTERY_SERVICE);
				iBatteryLevel = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

				// 注册广播接收器
				BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// Unregisters on the first delivery so the receiver handles exactly one
						// battery broadcast.
						context.unregisterReceiver(this);//反注册
						int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
						int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
						if (level >= 0 && scale > 0)
						{
							// Scales to a percentage: level 45 with scale 50 gives 90; the scale >
							// 0 check avoids dividing by zero when the extra is missing.
							iBatteryLevel  = (level * 100) / scale;
						}
						// 是否充电
						int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0); // 充电状态
						iBatteryCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING) ? 1 : 0; // 充电中
					}
				};
				IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver runs soon after
				// registering; this method has already returned the earlier value by then.
				m_mainActivity.registerReceiver(mBatteryReceiver, batteryFilter);
			}
		}
		catch(Exception ex)
		{
		}
		return "" + iBatteryLevel;
	}

	// 获取当前电池是否充电
	public static String GetBatteryCharging()
	{
		return "" + iBatteryCharging;
	}

	// 通过PowerProfile获取电池容量
	public static String GetBatteryCapacity()
	{
		int capacity = 0;
		try
		{
			// PowerProfile is reached by reflection; if the class, constructor or method is
			// unavailable, the catch leaves capacity at 0.
			final Object powerProfile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(m_mainActivity);
			double batteryCapacity = (double) Class.forName("com.android.internal.os.PowerProfile").getMethod("getBatteryCapacity")
					.invoke(powerProfile);
			// The cast truncates, e.g. 3000.7 becomes 3000.
			capacity = (int)batteryCapacity;
		}
		catch(Exception ex)
		{
		}
		return "" + capacity;
	}

	// 获取设备内存
	public static String GetTotalMemory()
	{
		String strMem = "0";
		try
		{
			String memInfoPath = "/proc/meminfo"; // 获取系统内存信息文件
			String firstLine;
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			firstLine = bufferedReader.readLine(); // 读取meminfo第一行，系统总内存大小
			bufferedReader.close();
			// The first meminfo line looks like "MemTotal: 3915772 kB"; field 1 is kB, and two
			// divisions by 1024 give about 3.73 GiB.
			float num = Long.valueOf(firstLine.split("\\s+")[1]).longValue() / 1024.0f / 1024.0f;
			// The result is in hundredths of a GiB: 3.73 GiB is reported as "373".
			int int_num = (int)(num * 100);
			strMem = "" + int_num;
		}
		catch (IOException e)
		{
		}
		return strMem;
	}

	// 获取设备内置存储空间
	public static String GetTotalInternalMemory()
	{
		String strMem = "0";
		try
		{
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			// The product is total bytes in long arithmetic; 15,000,000 blocks of 4096 bytes is
			// about 57.22 GiB, reported as "5722" after the scaling below.
			float num = totalBlocks * blockSize / 1024.0f / 1024.0f / 1024.0f;
			int int_num = (int)(num * 100);
			strMem = "" + int_num;
		}
		catch(Exception ex)
		{
		}
		return strMem;
	}

	// 系统当前网络类型
	public static String GetNetStatusName()
	{
		// Default used when a connected mobile network matches no known subtype; no connection or
		// an error gives "NO NETWORK" instead.
		String typeName = "GPRS";
		try
		{
			ConnectivityManager connectMgr = (ConnectivityManager) m_mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectMgr.getActiveNetworkInfo();
			if(info != null && info.isAvailable() && info.isConnected())
			{
				// Non-cellular and special mobile types are named directly; plain mobile
				// connections fall through to the subtype check below.
				if(info.getType() == ConnectivityManager.TYPE_WIFI)
				{
					typeName = "WIFI";
				}
				else if(info.getType() == ConnectivityManager.TYPE_MOBILE_MMS)
				{
					typeName = "MMS";
				}
				else if(info.getType() == ConnectivityManager.TYPE_MOBILE_SUPL)
				{
					typeName = "SUPL";
				}
				else if(info.getType() == ConnectivityManager.TYPE_MOBILE_DUN)
				{
					typeName = "DUN";
				}
				else if(info.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI)
				{
					typeName = "HIPRI";
				}
				else if(info.getType() == ConnectivityManager.TYPE_WIMAX)
				{
					typeName = "WIMAX";
				}
				else if(info.getType() == ConnectivityManager.TYPE_BLUETOOTH)
				{
					typeName = "BLUETOOTH";
				}
				else if(info.getType() == ConnectivityManager.TYPE_DUMMY)
				{
					typeName = "DUMMY";
				}
				else if(info.getType() == ConnectivityManager.TYPE_ETHERNET)
				{
					typeName = "ETHERNET";
				}
				else if(info.getType() == ConnectivityManager.TYPE_VPN)
				{
					typeName = "VPN";
				}
				else
				{
					// 其余类型按移动网络子类型区分，出错时按GPRS处理
					try
					{
						int subType = info.getSubtype();
						if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
							// Cellular generations return immediately, so typeName is not used for
							// them.
							return "4G";
						}
						else if (subType == TelephonyManager.NETWORK_TYPE_NR) {
							return "5G";
						} else if (subType == TelephonyManager.NETWORK_TYPE_CDMA
								|| subType == TelephonyManager.NETWORK_TYPE_EDGE
								|| subType == TelephonyManager.NETWORK_TYPE_GPRS
								|| subType == TelephonyManager.NETWORK_TYPE_1xRTT
								|| subType == TelephonyManager.NETWORK_TYPE_IDEN) {
							return "2G";
						}
						else if (subType == TelephonyManager.NETWORK_TYPE_HSDPA
								|| subType == TelephonyManager.NETWORK_TYPE_HSPA
								|| subType == TelephonyManager.NETWORK_TYPE_HSUPA
								|| subType == TelephonyManager.NETWORK_TYPE_UMTS
								|| subType == TelephonyManager.NETWORK_TYPE_EVDO_0
								|| subType == TelephonyManager.NETWORK_TYPE_EVDO_A
								|| subType == TelephonyManager.NETWORK_TYPE_EVDO_B
								|| subType == TelephonyManager.NETWORK_TYPE_EHRPD
								|| subType == TelephonyManager.NETWORK_TYPE_HSPAP) {
							return "3G";
						}
						else {
							// Subtypes without a constant match are also checked by name for three
							// 3G technologies.
							String subTypeName = info.getSubtypeName();
							if (subTypeName.equalsIgnoreCase("TD-SCDMA")
									|| subTypeName.equalsIgnoreCase("WCDMA")
									|| subTypeName.equalsIgnoreCase("CDMA2000")) {
								return "3G";
							}
						}
						typeName = "GPRS";
					}
					catch(Exception ex)
					{
					}
				}
			}
			else
			{
				typeName = "NO NETWORK";
			}
		}
		catch(Exception ex)
		{
			typeName = "NO NETWORK";
		}
		return typeName;
	}

	//  获取CPU型号
	public static String GetCPUModel()
	{
		String strResult = "error";
		try
		{
			String path = "/proc/cpuinfo"; // cpu信息文件

			String line;
			String model = null;

			FileReader fileReader = new FileReader(path);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 10240);
			while((line = bufferedReader.readLine()) != null)
			{
				// Only the first line containing "model name" is used; if none is found the result
				// is "data not obtained", and an exception leaves "error".
				if(line.contains("model name"))
				{
					String[] ss = line.split(":");
					// The text after the colon keeps its leading space, e.g. " Intel(R) Atom(TM)
					// CPU".
					model = ss[1];

					break;
				}
			}
			bufferedReader.close();

			// 未读取到型号则读取失败
			if(model != null && !model.isEmpty())
			{
				strResult = model;
			}
			else
			{
				strResult = "data not obtained";
			}
		}
		catch (Exception e) {
		}

		return strResult;
	}

	// 获取系统中指定的属性值
	public static String GetSystemProperty(String name) {

		try
		{
			// SystemProperties is reached by reflection and called statically (null receiver); any
			// failure returns "".
			Class clazz = Class.forName("android.os.SystemProperties");
			Method getMethod = clazz.getMethod("get", String.class);
			Object obj = getMethod.invoke(null, name);
			if(obj != null)
			{
				return (String)obj;
			}
		}
		catch (Exception e) {

		}
		return "";
	}

	// 应用Application类名
	public static String GetApplicationName()
	{
		String name = "";
		try
		{
			name = m_mainActivity.getApplicationContext().getClass().getName();
		}
		catch (Exception e) {}
		return name;
	}

	// 应用签名
	public static String GetAppSignature()
	{
		String signature = "";
		try
		{
			String packageName = m_mainActivity.getApplicationContext().getPackageName();
			PackageInfo info = m_mainActivity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			Signature[] signs = info.signatures;
			// Each pass overwrites signature, so only the last certificate's digest is returned.
			for (Signature sign : signs)
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(sign.toByteArray());
				// The SHA digest is Base64 encoded with DEFAULT flags, which add a trailing line
				// break to the string.
				signature = new String(Base64.encode(md.digest(), Base64.DEFAULT));
			}
		}
		catch (Exception e) {
		}
		return signature;
	}

	// 应用服务
	public static String GetServices()
	{
		String strServices = "";
		try
		{
			String pkgName = m_mainActivity.getApplicationContext().getPackageName();
			PackageInfo packageInfo = m_mainActivity.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SERVICES);
			ServiceInfo[] services = packageInfo.services;
			// Service class names are joined with "|", e.g. "a.SyncService|a.PushService"; if
			// there are no services the result is "".
			for (ServiceInfo serv : services)
			{
				if(strServices.length()==0)
				{
					strServices = serv.name;
				}
				else
				{
					strServices += "|" + serv.name;
				}
			}
		}
		catch (Exception e) {
		}
		return strServices;
	}

	// 获取OpenGL版本
	public static String GetOpenGLVersion()
	{
		String strVersion = "";
		try
		{
			final int version = ((ActivityManager) m_mainActivity.getSystemService(m_mainActivity.ACTIVITY_SERVICE))
					.getDeviceConfigurationInfo().reqGlEsVersion;
			// reqGlEsVersion packs the major version in the high 16 bits and the minor in the low
			// 16, so ES 3.2 (0x30002) is returned as "30002".
			strVersion = Integer.toHexString(version);
		}
		catch (Exception e) {
			strVersion = Integer.toHexString(0);
		}
		return strVersion;
	}

	// 模拟器检测
	public static String GetEmulatorDetect()
	{
		String result = "0";
		try
		{
			// The helper's result is converted to a string; any exception from it is reported as
			// "0".
			result = "" + EmulatorDetectHelper.getInstance().detectEmulator();
		}
		catch (Exception e) {
			result = "0";
		}
		return result;
	}
}
