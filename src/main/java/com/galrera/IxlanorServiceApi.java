package com.galrera;

import android.content.Intent;

import com.ixlanor.IxlanorGameBaseApi;

public class IxlanorServiceApi extends IxlanorGameBaseApi {
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
