/*
 * Each life-cycle callback, result and permission answer is forwarded to the static AndroidApi.
 * The superclass always handles it first, so AndroidApi sees the activity only after the Cocos
 * base has finished that step.
 */
package com.cocos2dx;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelranor.common.AndroidApi;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The Cocos side's activity: joins its life cycle to AndroidApi.
 */
public class Cocos2dxAndroidActivity extends Cocos2dxActivity {
    private static final String TAG = "Cocos2dxAndroidActivity ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // Passes the saved state, this activity and its runtime class, after super.onCreate has
        // done the Cocos setup.
        AndroidApi.onCreate(savedInstanceState, this, getClass());
    }

    @Override
    protected void onStart() {
        super.onStart();
        AndroidApi.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidApi.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AndroidApi.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AndroidApi.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AndroidApi.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the launch intent, so later getIntent calls, such as one during the
        // onResume that follows, read the new data instead of the first intent.
        setIntent(intent);
        AndroidApi.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AndroidApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AndroidApi.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
