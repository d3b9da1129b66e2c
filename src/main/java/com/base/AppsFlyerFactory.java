/*
 * Static calls over the AppsFlyer SDK singleton. SetActivity must run first: it stores the
 * activity that the other calls pass to the SDK, then starts the SDK with a key read from
 * resources. Event logging builds the SDK's revenue parameter map from strings, and any failure
 * ends only in a debug log.
 */
package com.base;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer through its SDK: started with the dev key of the string resource appsflyer_dev_key.
 */
public class AppsFlyerFactory {
    private static final String TAG = "AppsFlyerFactory ";
    /**
     * Set only by SetActivity; until that runs, getAppsFlyerUID and trackEvent pass null as the
     * activity.
     */
    private static Activity mActivity;

    public static void SetActivity(Activity activity) {
        mActivity = activity;
        try {
            // Any exception from the resource lookup, init or start is only logged, so mActivity
            // stays set even when the SDK did not start.
            String strDevKey = activity.getString(Tools.getSring(activity, "appsflyer_dev_key"));
            AppsFlyerLib.getInstance().init(strDevKey, null, activity.getApplicationContext());
            AppsFlyerLib.getInstance().start(activity);
        } catch (Exception e) {
            Log.d(TAG, "SetActivity Exception: " + e.getMessage());
        }
    }

    public static String getAppsFlyerUID() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(mActivity);
    }

    public static String getAppsFlyerVersion() {
        return AppsFlyerLib.getInstance().getSdkVersion();
    }

    public static void trackEvent(String eventName, String eventValue, String price, String currency, String revenueName) {
        try {
            Map<String, Object> eventValues = new HashMap<String, Object>();
            // The price must parse as a double: "9.99" becomes 9.99, while "" or "abc" throws. The
            // catch then drops the whole event, so nothing is logged to the SDK.
            eventValues.put(AFInAppEventParameterName.REVENUE, Double.valueOf(price));
            eventValues.put(AFInAppEventParameterName.CURRENCY, currency);
            eventValues.put(AFInAppEventParameterName.CONTENT, eventValue);
            eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, revenueName);
            Log.d(TAG, "trackEvent " + eventName + " " + eventValues);
            AppsFlyerLib.getInstance().logEvent(mActivity, eventName, eventValues);
        } catch (Exception e) {
            Log.d(TAG, "trackEvent Exception: " + e.getMessage());
        }
    }
}
