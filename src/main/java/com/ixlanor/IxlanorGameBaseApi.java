/*
 * Runs a login hand-off with an external Domino app. LoginIxlanorDomino opens a configured URL
 * scheme. When the main activity resumes, onResume reads the returned intent data and reports it,
 * hex-encoded, to the registered listener. All state is static and shared. The activity from
 * SetActivity must be set before login, and a listener must be set before login or resume can
 * report anything. Data that arrives earlier waits in a cache until SetIxlanorGameListener
 * delivers it.
 */
package com.ixlanor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.base.Tools;
import com.neptune.unityandroidcoreplugin.R;
import com.safedk.android.utils.Logger;

public class IxlanorGameBaseApi {
    private static final String TAG = IxlanorGameBaseApi.class.getSimpleName();
    /**
     * Holds returned data until a listener can take it; it is reset to empty once delivered.
     */
    private static String m_strProcessExtraData = "";
    /**
     * This is set only after the launch succeeds, so a later resume without data is reported as a
     * cancel. It is cleared after each resume handled while callbacks are ready.
     */
    private static boolean m_bLoginStarted = false;

    private static Activity m_mainActivity;

    public static void SetActivity(Activity mainActivity) {
        m_mainActivity = mainActivity;
    }

    static IIxlanorGameListener mIxlanorGameListener ;

    public interface IIxlanorGameListener {
        boolean IsCallBack();

        void IxlanorGameLoginSucc(String strResult);

        void IxlanorGameLoginFail(String strResult);
    }

    public static void SetIxlanorGameListener(IIxlanorGameListener iIxlanorGameListener) {
        try {
            mIxlanorGameListener = iIxlanorGameListener;

            //缓存的处理
            if(m_strProcessExtraData != null && m_strProcessExtraData.length()>10){
                mIxlanorGameListener.IxlanorGameLoginSucc(Tools.GetHexString(m_strProcessExtraData.getBytes()));
                m_strProcessExtraData = "";
            }

        } catch (Exception ex) {
            Log.d(TAG, "IniApi Exception:" + ex.getMessage());
        }
    }

    //DOMINOS:Login Domotions
    public static void LoginIxlanorDomino() {
        Log.d(TAG, "LoginIxlanorDomino");
        try {
            //启动三方游戏，向三方游戏发送url
            String strAuthUrl = m_mainActivity.getString(R.string.ixlanor_domion_auth_scheme_url);
            Intent customIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strAuthUrl));
            safedk_Activity_startActivity(m_mainActivity, customIntent);
            m_bLoginStarted = true;

        } catch (ActivityNotFoundException e) {
            // This happens when no installed app handles the auth URL.
            Log.d(TAG, "LoginIxlanorDomino ActivityNotFoundException:" + e.getMessage());
            mIxlanorGameListener.IxlanorGameLoginFail("NOT_INSTALLED");
        } catch (Exception e) {
            Log.d(TAG, "LoginIxlanorDomino Exception:" + e.getMessage());
            mIxlanorGameListener.IxlanorGameLoginFail(e.getMessage());
        }
        Log.d(TAG, "LoginIxlanorDomino end");
    }

    //主Activity的onResume()方法中调用
    public static void onResume() {
        try {
            if (m_mainActivity == null || m_mainActivity.getIntent() == null) {
                return;
            }

            // Data cached for a listener not set yet stays until the listener takes it
            String strData = m_mainActivity.getIntent().getDataString();
            if (strData != null) {
                m_strProcessExtraData = strData;
            }
            Log.d(TAG, "onResume strProcessExtraData received: " + (strData != null));
            // Clearing the data stops a later resume from reporting the same login a second time.
            m_mainActivity.getIntent().setData(null);

            //对处理onResume方法的处理
            if (mIxlanorGameListener.IsCallBack() == true) {
                if (m_strProcessExtraData != null && m_strProcessExtraData.length() > 10) {
                    mIxlanorGameListener.IxlanorGameLoginSucc(Tools.GetHexString(m_strProcessExtraData.getBytes()));
                    m_strProcessExtraData = "";
                } else if (m_bLoginStarted) { // back from the Domino app without its data
                    mIxlanorGameListener.IxlanorGameLoginFail("LOGIN_CANCELLED");
                }
                m_bLoginStarted = false;
            }
        } catch (Exception e) {
            Log.d(TAG, "onResume Exception:" + e.getMessage());
        }
    }

    // The Domino login's result comes back through onResume's intent data, not through these two.
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent returns without starting anything; only the log line above records the
        // call.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
