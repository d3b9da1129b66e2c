/*
 * Stores the requested web dialog's title, URL, orientation and size in static fields, then gets
 * the screen into the requested orientation before posting SHOW_WEB_VIEW_MSG to
 * AndroidBaseApi.handlerMsg. When no switch is needed, the message is posted at once on the
 * calling thread. Otherwise it asks for the orientation change and starts a background thread that
 * polls for it before posting.
 */
package com.base;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

// 网页界面消息
class WebViewDlgMsg {
    /**
     * The static fields hold only the latest request, so a second call overwrites the first before
     * its dialog is shown.
     */
    public static String m_strTitle;
    public static String m_strUrl;
    public static String m_strNeedLandscape;
    public static String m_strOldScreen;
    public static String m_strWidth;
    public static String m_strHeight;

    static void ShowWebViewDlg(Activity mainActivity, String strTitle, String strUrl, String strNeedLandscape, String strWidth, String strHeight)
    {
        m_strTitle = strTitle;
        m_strUrl = strUrl;
        m_strNeedLandscape = strNeedLandscape;
        m_strWidth = strWidth;
        m_strHeight = strHeight;
        // Captured before any switch, so it keeps the orientation that was active when the dialog
        // was requested.
        m_strOldScreen = AndroidBaseApi.GetScreenOrientation();
        Log.d("WebViewDlgMsg", "ShowWebViewDlg   "+m_strOldScreen+" "+m_strNeedLandscape);
        
        // 如果需要的横竖屏跟当前横竖屏不一样，就切换一下
        if((m_strOldScreen.equalsIgnoreCase("1") && m_strNeedLandscape.equalsIgnoreCase("0")) ||
           (m_strOldScreen.equalsIgnoreCase("0") && m_strNeedLandscape.equalsIgnoreCase("1")))
        {    
            // Reached only when both values are "0" or "1" and they differ. Any other string, such
            // as an unrecognised orientation, takes the else branch and shows the view without
            // switching.
            AndroidBaseApi.SetScreenOrientation(m_strNeedLandscape);
        }        
        else
        {
            // 显示界面
            Message msg = new Message();
            msg.what = MyWebView.SHOW_WEB_VIEW_MSG;
            AndroidBaseApi.handlerMsg.sendMessage(msg); 
            return;
        }
        
        // 启动监听线程
        new Thread()
        {
            public void run() 
            {
                // With n starting at 4, the pre-decrement loop runs for n = 3, 2 and 1. That gives
                // three checks at about 0, 500 and 1000 ms. After the third failed check the
                // thread ends without posting.
                int n = 4;
                while(--n>0)
                {
                    // 如果已经切到指定横竖屏就显示界面
                    if((m_strNeedLandscape.equalsIgnoreCase("0") && AndroidBaseApi.GetScreenOrientation().equalsIgnoreCase("0")) ||
                       (m_strNeedLandscape.equalsIgnoreCase("1") && AndroidBaseApi.GetScreenOrientation().equalsIgnoreCase("1"))) 
                    {
                        // 显示界面
                        Message msg = new Message();
                        // Posted from the polling thread, so the handler owns moving the work back
                        // to its own looper.
                        msg.what = MyWebView.SHOW_WEB_VIEW_MSG;
                        AndroidBaseApi.handlerMsg.sendMessage(msg); 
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
    }    
}
