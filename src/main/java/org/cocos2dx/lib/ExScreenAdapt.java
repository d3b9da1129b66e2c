/*
 * Detects whether the screen has a notch or cutout, and sets a window to draw into that area or to
 * hide the system bars. hasNotch runs a chain of vendor-specific probes, several of them through
 * reflection on classes or properties found only on some ROMs, and caches the result as "1" or
 * "0". check identifies the ROM once from getprop values or Build fields and caches its name and
 * version in sName and sVersion; isEmui, isMiui and the other is* methods compare against these.
 * setFullScreenWindowLayoutInDisplayCutout uses the platform cutout mode on API 28 and later, and
 * falls back to vendor flag methods on older releases.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ExScreenAdapt
{
    /**
     * Cached result of hasNotch, held as the string "1" or "0"; it is only meaningful once
     * hasExecuteNotch is true.
     */
    static String isNotch = "0";
    static boolean hasExecuteNotch = false;
    /**
     * 刘海屏使用
     */
    public static final int VIVO_FILLET = 0x00000008;
    /**
     * Passed to FtFeature.isFeatureSupport in hasNotchAtVivo.
     */
    public static final int VIVO_NOTCH = 0x00000020;
    /**
     * 华为刘海屏
     */
    public static final int HW_FLAG_NOTCH_SUPPORT = 0x00010000;

    /**
     * 小米刘海屏
     */
    public static final int XM_FLAG_NOTCH_PORTRAIT = 0x00000200;
    /**
     * OR-ed with XM_FLAG_NOTCH_SUPPORT in xiaomi_setFullScreenWindowLayoutInDisplayCutout.
     */
    public static final int XM_FLAG_NOTCH_HORIZONTAL = 0x00000400;
    public static final int XM_FLAG_NOTCH_SUPPORT = 0x00000100;

    public static String hasNotch(Activity activity) {
	    // The probes run only on the first call. Because hasExecuteNotch is never reset, every
	    // later call returns the cached string.
	    if(!hasExecuteNotch) {
    		// The || chain stops at the first probe that reports a notch. The window-insets check
    		// runs last, and only when every earlier probe says no.
    		if(xiaomi_hasNotch(activity) || hw_isHasNotch(activity) ||
			    hasNotchAtOPPO(activity.getApplicationContext()) ||
			    hasNotchAtVivo(activity.getApplicationContext()) ||
			    hasNotchSamsung(activity.getApplicationContext()) || isOtherBrandHasNotch(activity)
		    ) {
    			isNotch = "1";
		    } else {
    			isNotch = "0";
		    }
		    hasExecuteNotch = true;
	    }
	    return isNotch;
    }

    /**
     * 设置刘海屏全屏显示
     */

    public static void setFullScreenWindowLayoutInDisplayCutout(Activity activity) {
        // Only one branch applies. API 28 and later always take the platform path, so the vendor
        // branches run only on older releases, and only when both the ROM check and that vendor's
        // notch probe succeed. Otherwise the window is left unchanged.
        Window window = activity.getWindow();
        // android所有刘海屏均支持
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // SHORT_EDGES lets content extend into the cutout along the short edges of the screen.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;//SHORT
            window.setAttributes(lp);
        } else if (isEmui() && hw_isHasNotch(activity)) { // 华为 但是不是 android 28
            hw_setFullScreenWindowLayoutInDisplayCutout(window);
        } else if (isMiui() && xiaomi_hasNotch(activity)) { // 特殊处理

            xiaomi_setFullScreenWindowLayoutInDisplayCutout(window);

        }
    }


    /**
     * Used only by getProp's logging; the other methods log under "test".
     */
    private static final String TAG = "Rom";

    /**
     * This method and its two helpers each return quietly on null and pass the call down to the
     * decor view, so callers can start from an activity, a window or a view.
     */
    public static void hideBottomMenu(Activity activity) {
        if (activity == null) {
            return;
        }
        hideBottomMenuWithWindow(activity.getWindow());
    }

    public static void hideBottomMenuWithWindow(Window window) {
        if (window == null) {
            return;
        }
        hideBottomMenuWithView(window.getDecorView());
    }

    public static void hideBottomMenuWithView(View view) {
        if (view == null) {
            return;
        }
        // LAYOUT_* flags keep content laid out as if the bars were absent. IMMERSIVE_STICKY lets a
        // swipe show the bars for a moment before they hide again.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                // Hide navigation bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                // Hide status bar
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        view.setSystemUiVisibility(uiOptions);
    }


    /**
     * Each is* method triggers ROM detection on first use and then compares against the cached
     * sName.
     */
    public static boolean isEmui() {
        return check(ROM_EMUI);
    }

    public static boolean isMiui() {
        return check(ROM_MIUI);
    }

    public static boolean isVivo() {
        return check(ROM_VIVO);
    }

    public static boolean isOppo() {
        return check(ROM_OPPO);
    }

    public static boolean isFlyme() {
        return check(ROM_FLYME);
    }

    public static boolean is360() {
        // Matches either ROM_QIKU or a manufacturer name of "360", which can reach sName through
        // the fallback branch of check.
        return check(ROM_QIKU) || check("360");
    }

    public static boolean isSmartisan() {
        return check(ROM_SMARTISAN);
    }

    /**
     * getName and getVersion call check("") only to fill the cache; its boolean result is
     * discarded.
     */
    public static String getName() {
        if (sName == null) {
            check("");
        }
        return sName;
    }

    public static String getVersion() {
        if (sVersion == null) {
            check("");
        }
        return sVersion;
    }

    /**
     * Detection runs once: the first call fills sName and sVersion, and every later call only
     * compares. Properties are tried in a fixed order and the first non-empty one wins. For
     * example, a device with a non-empty KEY_VERSION_EMUI value and an empty KEY_VERSION_MIUI
     * value gets sName ROM_EMUI and sVersion set to that value.
     */
    public static boolean check(String rom) {
        if (sName != null) {
            return sName.equals(rom);
        }

        // The assignment inside each condition stores the probed value in sVersion, so whichever
        // branch matches already holds its version string.
        if (!TextUtils.isEmpty(sVersion = getProp(KEY_VERSION_MIUI))) {
            sName = ROM_MIUI;
        } else if (!TextUtils.isEmpty(sVersion = getProp(KEY_VERSION_EMUI))) {
            sName = ROM_EMUI;
        } else if (!TextUtils.isEmpty(sVersion = getProp(KEY_VERSION_OPPO))) {
            sName = ROM_OPPO;
        } else if (!TextUtils.isEmpty(sVersion = getProp(KEY_VERSION_VIVO))) {
            sName = ROM_VIVO;
        } else if (!TextUtils.isEmpty(sVersion = getProp(KEY_VERSION_SMARTISAN))) {
            sName = ROM_SMARTISAN;
        } else {
            // With no vendor property, Build.DISPLAY is searched for ROM_FLYME. Failing that,
            // sVersion becomes "unknown" and the upper-cased manufacturer name becomes sName, so
            // check can match names outside the ROM_* constants.
            sVersion = Build.DISPLAY;
            if (sVersion.toUpperCase().contains(ROM_FLYME)) {
                sName = ROM_FLYME;
            } else {
                sVersion = "unknown";
                sName = Build.MANUFACTURER.toUpperCase();
            }
        }
        return sName.equals(rom);
    }

    /**
     * Runs the getprop command for the given name and returns the first output line, or null if
     * the command cannot be run. check treats an empty line and null alike through
     * TextUtils.isEmpty.
     */
    public static String getProp(String name) {
        String line = null;
        BufferedReader input = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + name);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e(TAG, "Unable to read prop " + name, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The process is destroyed in finally, so it is released on both the success path and
            // the IOException path.
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }

    private static String sName;
    private static String sVersion;

    public static final String ROM_MIUI = "MIUI";
    public static final String ROM_EMUI = "EMUI";
    public static final String ROM_OPPO = "OPPO";
    public static final String ROM_VIVO = "VIVO";
    public static final String ROM_SMARTISAN = "SMARTISAN";

    public static final String ROM_QIKU = "QIKU";
    public static final String ROM_FLYME = "FLYME";

    private static final String KEY_VERSION_MIUI = "ro.miui.ui.version.name";
    private static final String KEY_VERSION_EMUI = "ro.build.version.emui";
    private static final String KEY_VERSION_OPPO = "ro.build.version.opporom";
    private static final String KEY_VERSION_VIVO = "ro.vivo.os.version";
    private static final String KEY_VERSION_SMARTISAN = "ro.smartisan.version";

    //可以通过  adb shell getprop 查看prop 信息来进行判断.




    /**
     * 判断点儿是否有 刘海屏
     */
    public static boolean hw_isHasNotch(Context context) {
        // Calls the vendor's static hasNotchInScreen through reflection. Because the return sits
        // inside finally, any failure, such as a missing class, ends in false instead of
        // propagating.
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The Class object is passed as the receiver, which invoke ignores for a static
            // method.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    /**
     * 设置全屏显示
     */
    public static void hw_setFullScreenWindowLayoutInDisplayCutout(Window window) {
        // Wraps the window's current LayoutParams in the vendor's LayoutParamsEx and adds
        // HW_FLAG_NOTCH_SUPPORT through it. Every reflection failure is logged and otherwise
        // ignored.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        try {
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = con.newInstance(layoutParams);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, HW_FLAG_NOTCH_SUPPORT);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hw add notch screen flag api error ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hw add notch screen flag api error NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e("test", "hw add notch screen flag api error IllegalAccessException");
        } catch (InstantiationException e) {
            Log.e("test", "hw add notch screen flag api error InstantiationException");
        } catch (InvocationTargetException e) {
            Log.e("test", "hw add notch screen flag api error InvocationTargetException");
        } catch (Exception e) {
            Log.e("test", "other Exception");
        }
    }


    /**
     * 判断小米设备是否有刘海屏
     */
    public static boolean xiaomi_hasNotch(Context context) {
        // Reads the integer property named in valueArgs through the hidden
        // SystemProperties.getInt, with a default of 0. A notch is reported only when the value
        // equals 1, and any failure leaves the result false.
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = int.class;
            Method get = SystemProperties.getMethod("getInt", typeArgs);
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = "ro.miui.notch";
            valueArgs[1] = 0;
            ret = (int) get.invoke(SystemProperties, valueArgs) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return ret;
        }
    }

    /**
     * Calls the hidden Window.addExtraFlags through reflection with XM_FLAG_NOTCH_HORIZONTAL and
     * XM_FLAG_NOTCH_SUPPORT combined. If the method is absent, the failure is only logged.
     */
    public static void xiaomi_setFullScreenWindowLayoutInDisplayCutout(Window window) {
        try {
            Method method = Window.class.getMethod("addExtraFlags", int.class);
            method.invoke(window, XM_FLAG_NOTCH_HORIZONTAL | XM_FLAG_NOTCH_SUPPORT);

        } catch (Exception e) {
            Log.e("test", "addExtraFlags not found.");
        }
    }

    /**
     * 是否有刘海屏
     */
    public static boolean hasNotchAtOPPO(Context context) {
        // Asks the package manager for a vendor-defined system feature; if the feature is absent
        // or any exception occurs, the result is no notch.
        try {
            return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 是否有刘海屏
     */
    public static boolean hasNotchAtVivo(Context context) {
        // Queries the vendor's FtFeature.isFeatureSupport with VIVO_NOTCH through reflection. Any
        // failure, including a missing class, gives false.
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            return (boolean) method.invoke(FtFeature, VIVO_NOTCH);
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 判断三星设备是否有刘海屏
     */
    private static boolean hasNotchSamsung(Context context) {
        // Applies only when Build.MANUFACTURER matches the literal below, ignoring case. It then
        // looks up the framework string resource config_mainBuiltInDisplayCutout and treats any
        // non-empty value as a notch.
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.equalsIgnoreCase("samsung")) {
            try {
                Resources res = context.getResources();
                int rid = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
                String result = null;
                // getIdentifier returns 0 when the resource does not exist, so result stays null
                // and the method returns false.
                if (rid > 0) {
                    result = res.getString(rid);
                }
                if (result != null && !TextUtils.isEmpty(result)) {
                    return true;
                }

            } catch (Exception ignored) {

            }
        }
        return false;
    }

    private static boolean isOtherBrandHasNotch(Activity activity) {
        try {
            // Vendor-neutral fallback that reads the cutout from the decor view's root insets,
            // which needs API 28 for getDisplayCutout. getRootWindowInsets returns null until the
            // view is attached, and in that case no notch is reported.
            if(activity == null || activity.getWindow() == null) return false;
            View decorView = activity.getWindow().getDecorView();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    DisplayCutout cutout = windowInsets.getDisplayCutout();
                    if (cutout != null) {
                        List<Rect> rectList = cutout.getBoundingRects();
                        // Any non-empty list of bounding rectangles counts as a notch, whatever
                        // its size or position.
                        if (rectList != null && rectList.size() > 0) {
                            // 说明有刘海
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;
    }
}
