/*
 * Hosts the H5 game. onCreate records the instance in the static self used by
 * AndroidSharedPreferences, sets up a full-screen window, hands startup to H5AndroidApi and opens
 * the URL taken from the launching intent. Every later lifecycle callback calls super first and
 * then forwards to the matching H5AndroidApi method. m_strH5DataKey keeps the intent's H5_DATA
 * text for NativeInterface to return on GetLoginData.
 */
package com.galrera;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.base.H5AndroidApi;

public class ValtatecH5BaseActivity extends Activity {
    private static final String TAG = "ValtatecH5BaseActivity ";

    public static ValtatecH5BaseActivity self = null;

    String m_strH5DataKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate()");

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // self is set before the H5AndroidApi calls below, so AndroidSharedPreferences has a
        // context while they run.
        self = this;

        // requestWindowFeature only takes effect before the window's content is set, so it stays
        // ahead of the H5AndroidApi setup.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        hideNavigationBar(this);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        ActionBar actionBar = getActionBar();
        if( actionBar != null )
        {
            actionBar.hide();
        }
        H5AndroidApi.onCreate( savedInstanceState, this, getClass() );

        Intent intent=getIntent();
        String h5url = intent.getStringExtra("H5_URL");
        String needPortrait = intent.getStringExtra("H5_NeedPortrail");
        // getStringExtra returns null when the extra is absent, so this field starts as "" but can
        // become null here.
        m_strH5DataKey = intent.getStringExtra( "H5_DATA" );
        Log.d(TAG, "onCreate: h5url:" + h5url + "NeedPortrait:" + needPortrait + "H5DataKey:"+m_strH5DataKey );

        // This runs after H5AndroidApi.onCreate has received the activity, and both arguments may
        // be null if the intent lacks them.
        H5AndroidApi.OpenH5Game( h5url, needPortrait );
    }

    /**
     * 隐藏虚拟按键和状态栏
     */
    public void hideNavigationBar(Activity activity ) {
        // Sticky immersive mode hides the status and navigation bars and lets them reappear
        // briefly after a swipe; the layout flag lets content draw beneath them.
        int uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        activity.getWindow().getDecorView().setSystemUiVisibility( uiFlags );
        Log.d(TAG, "hideNavigationBar: isImmersiveModeEnabled=" + false );
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);
        H5AndroidApi.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public void onStart()
    {
        Log.d(TAG, "onStart()");
        super.onStart();
        H5AndroidApi.onStart();
    }

    @Override
    public void onStop()
    {
        Log.d(TAG, "onStop()");
        super.onStop();
        H5AndroidApi.onStop();
    }
    @Override
    public void onResume()
    {
        Log.d(TAG, "onResume()");
        super.onResume();

        H5AndroidApi.onResume();
    }
    @Override
    public void onPause()
    {
        Log.d(TAG, "onPause()");
        super.onPause();
        H5AndroidApi.onPause();
    }
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        H5AndroidApi.onDestroy();
        // self is cleared only when it still points here, because a recreated activity can run
        // onCreate before the old one's onDestroy.
        if (self == this) {
            self = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onNewIntent( Intent intent ) {
        Log.d(TAG, "onNewIntent()");
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that started
        // the activity.
        setIntent( intent );

        H5AndroidApi.onNewIntent( intent );
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
    {
        Log.d(TAG, "onRequestPermissionsResult()");
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );

        H5AndroidApi.onRequestPermissionsResult( requestCode, permissions, grantResults );
    }
}
