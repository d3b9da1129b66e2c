/*
 * Records a request to show the H5 game in static fields, then posts the show message to
 * H5AndroidApi.h5HandlerMsg, whose handler reads those fields back. When the requested orientation
 * differs from the current one, it rotates the screen first and waits for the rotation before
 * posting. The starting orientation is saved so the quit message can rotate back to it.
 */
package com.base;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.galrera.H5GameWebView;

class H5ViewDlgMsg {
    public static String m_strTitle;
    public static String m_strUrl;
    public static String m_strNeedLandscape;
    public static String m_strWidth;
    public static String m_strHeight;
    /**
     * Orientation reported before the game opened; the quit message compares it with the current
     * orientation to decide whether to rotate back.
     */
    public static String m_strOldScreen;

    static void ShowH5GameDlg(Activity context, String strTitle, String strUrl, String strNeedLandscape, String strWidth, String strHeight) {
        m_strTitle = strTitle;
        m_strUrl = strUrl;
        m_strNeedLandscape = strNeedLandscape;
        m_strWidth = strWidth;
        m_strHeight = strHeight;
        m_strOldScreen = AndroidBaseApi.GetScreenOrientation();
        Log.d("H5ViewDlgMsg", "ShowWebViewDlg   " + m_strOldScreen + " " + m_strNeedLandscape);
        // Only a switch between "1" and "0", in either direction, starts a rotation. Any other
        // pair, including equal values or an empty request, posts the show message at once.
        if ((m_strOldScreen.equalsIgnoreCase("1") && m_strNeedLandscape.equalsIgnoreCase("0"))
                || (m_strOldScreen.equalsIgnoreCase("0") && m_strNeedLandscape.equalsIgnoreCase("1"))) {
            AndroidBaseApi.SetScreenOrientation(m_strNeedLandscape);
            // A background thread polls so the caller is not blocked. The loop checks the live
            // orientation three times (number goes 3, 2, 1) and sleeps 500 ms after each miss. If
            // the orientation has still not switched after the third check, no show message is
            // sent.
            new Thread() {
                public void run() {
                    for (int number = 4; --number > 0; ) {
                        if (/*需要竖屏*/(m_strNeedLandscape.equalsIgnoreCase("0") && AndroidBaseApi.GetScreenOrientation().equalsIgnoreCase("0"))
                                ||
                                /*需要横屏*/(m_strNeedLandscape.equalsIgnoreCase("1") && AndroidBaseApi.GetScreenOrientation().equalsIgnoreCase("1"))) {
                            Message msg = new Message();
                            msg.what = H5GameWebView.SHOW_H5Game_MSG; // 显示H5游戏
                            H5AndroidApi.h5HandlerMsg.sendMessage(msg);
                            break;
                        }

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        } else {
            Message msg = new Message();
            msg.what = H5GameWebView.SHOW_H5Game_MSG; // 显示H5游戏
            H5AndroidApi.h5HandlerMsg.sendMessage(msg);
        }
    }
}
