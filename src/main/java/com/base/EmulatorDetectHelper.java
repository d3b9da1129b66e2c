/*
 * A lazily built singleton, guarded by synchronized so that concurrent first calls create only one
 * instance. Its one check holds no state; it ORs prefix and substring tests on Build strings and
 * returns the result as an int flag.
 */
package com.base;

import android.os.Build;

/**
 * Tells an emulator from a device by android.os.Build's fields: 1 for an emulator, 0 otherwise.
 */
public class EmulatorDetectHelper {
    private static EmulatorDetectHelper instance;

    public static synchronized EmulatorDetectHelper getInstance() {
        if (instance == null) {
            instance = new EmulatorDetectHelper();
        }
        return instance;
    }

    public int detectEmulator() {
        // One match is enough. The tests are case-sensitive: a product "sdk_gphone64" matches
        // through contains("sdk"), but a model spelled "emulator" in lower case fails the
        // "Emulator" model test.
        boolean emulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk")
                || Build.PRODUCT.contains("emulator");
        return emulator ? 1 : 0;
    }
}
