// Stand-in for SafeDK's touch detection (the ad-quality SDK is not available here): the touch passes on.
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;

public class DetectTouchUtils {
    public static void activityOnTouch(String sdkPackage, MotionEvent event) {
    }
}
