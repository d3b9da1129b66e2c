/*
 * Shows a web page inside a full-window dialog over the host activity, with a header bar holding a
 * title and a close button, and reports the outcome to AndroidBaseApi.handlerMsg. The static
 * InitInfo overloads must run before the dialog is built, because the constructor reads the window
 * style and onCreate reads the URL, title, rotate flag and size from the shared static fields.
 * onCreate sizes the header, button and page area from the real display metrics, sets up the
 * WebView and its clients, and loads the URL. Link clicks, popups, alerts, file choosers and
 * downloads are routed either to other apps or back into this page. A recharge flow, marked by an
 * "IAP#" title, moves iRechargeState from open (1) to complete (2), driven by page URLs, a result
 * scheme read in onResume, or JavaScript, and quitWebView confirms or reports it before sending
 * the quit message.
 */
package com.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.safedk.android.utils.Logger;

/**
 * A Dialog, not an Activity, so the host activity has to forward onResume and onActivityResult
 * calls by hand for the recharge result and file uploads to arrive.
 */
public class MyWebView extends Dialog{
	/**
	 * Set by every constructor call and shared by all instances; used for resources, alert dialogs
	 * and starting other activities, so it must be an Activity.
	 */
	private static Activity mainActivity = null;
	private WebView webView;	
	private WebView newWebView;
	private ValueCallback<Uri> uploadMessage;
	private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request code passed with the file chooser intent; onActivityResult ignores every result
     * whose code differs from it.
     */
    private final static int ON_ACT_WEB_IMG_FROM_ALBUM = 20190718;
    
	/**
	 * Message codes sent to AndroidBaseApi.handlerMsg; WEB_VIEW_QUIT_MSG asks the host to close
	 * this dialog and WEB_VIEW_PARAM carries a string in msg.obj.
	 */
	public final static int SHOW_WEB_VIEW_MSG = 161;
	public final static int WEB_VIEW_QUIT_MSG = 162;
	public final static int WEB_VIEW_PARAM = 177;
	/**
	 * Static configuration written by InitInfo and read in onCreate, so a second dialog built
	 * before InitInfo runs again reuses the previous values.
	 */
	protected static String strUrl = "";
	protected static String strTitle = "";
	protected static String strNeedRotate = "";
	protected static int needWidth = 0;
	protected static int needHeight = 0;
	/**
	 * 0 means no recharge flow is active; quitWebView asks for confirmation only while the value
	 * is above 0 and not 2.
	 */
	protected static int iRechargeState = 0;//1:收银台打开  2：收银台支付完成
	protected static long iRechargeTime = 0;//收银台打开时间
	/**
	 * True only when the title starts with "Full Screen"; it then keeps the header height at 0 in
	 * the scaled layout and can block the back key from closing.
	 */
	protected static boolean fullScreen = false;
    RelativeLayout layout_parent;
    FrameLayout layout_webview;
    private Button btnForward;
	/**
	 * Read once in the constructor's super call, so a style chosen by InitInfo applies only to
	 * dialogs built after it.
	 */
	private static int iWndStyle = android.R.style.Theme_NoTitleBar_Fullscreen ;
	/**
	 * Set once a quit message has been sent, so the close button, back key, JavaScript and
	 * startFunction do not send a second one.
	 */
	private boolean bQuitReqIsSend = false;
	/**
	 * Cleared in onPageStarted and set in onPageFinished; the close button stops a load still in
	 * progress before quitting.
	 */
	public boolean bPageIsLoaded = false;
	private int iDisWidth  = 0;
	private int iDisHeight = 0;
	private int iBtnWidth  = 0;
	private int iBtnHeight = 0;
	private int iBtnX      = 0;
	private int iBtnY      = 0;
	/**
	 * Button size and offsets in design units, scaled in onCreate against a 640-wide frame whose
	 * height is iFrameHeight (960 by default, 1136 on tall screens).
	 */
	private int iBtnIniWidth  = 50;
	private int iBtnIniHeight = 32;
	private int iBtnIniGapX   = 45;
	private int iBtnIniGapY   = 10;
	private int iIniTop       = 62;
	private int iFrameHeight  = 960;
	private float fFontSize   = 48;
	
	/**
	 * Throws ClassCastException if the context is not an Activity; the style passed to the super
	 * constructor is whatever iWndStyle holds at this moment.
	 */
	public MyWebView(Context context)
	{
		super(context, iWndStyle);
		mainActivity = (Activity) context;
	}
	
	/**
	 * Resets the size to 0 and the recharge state before parsing the title, and always selects the
	 * full-screen no-title theme for the next dialog.
	 */
	public static void InitInfo(String strNewUrl,String strNewTitle,String strNewNeedRotate)
	{
		strUrl         = strNewUrl;
		strTitle       = strNewTitle;
		strNeedRotate  = strNewNeedRotate;
		needWidth      = 0;
		needHeight     = 0;
		iRechargeState = 0;
		iRechargeTime  = 0;
		// "IAP#Pay" splits into ["IAP","Pay"], so the shown title becomes "Pay"; "IAP#" splits
		// into just ["IAP"], so the title stays "IAP#", but the recharge still opens with state 1
		// and the current time.
		if(strNewTitle!=null && strNewTitle.startsWith("IAP#"))
		{
			String sArrayTitles[] = strNewTitle.split("#");
			if(sArrayTitles.length==2)
			{
				strNewTitle = sArrayTitles[1];
				strTitle = strNewTitle;
			}
			iRechargeState = 1;
			iRechargeTime  = System.currentTimeMillis();
			fullScreen     = false;
		}else
		if(strNewTitle!=null && strNewTitle.startsWith("Full Screen"))
		{
			fullScreen = true;
		}else{
			fullScreen = false;
		}
		iWndStyle = android.R.style.Theme_NoTitleBar_Fullscreen;
		Log.d("MyWebView", "InitInfo:strUrl="+strUrl+",strTitle="+strTitle+",strNeedRotate="+strNeedRotate);
	}	

	/**
	 * Sized variant: the rotate flag is forced to "0" and the width and height strings set
	 * needWidth and needHeight; the window style comes from the "dialog" style resource.
	 */
	public static void InitInfo(String strUrl,String strTitle,String strWidth,String strHeight)
	{
		MyWebView.strUrl       = strUrl;
		MyWebView.strTitle     = strTitle;
		MyWebView.strNeedRotate= "0";
		// Integer.valueOf throws NumberFormatException on a null or non-numeric string, which
		// leaves the URL and title already updated.
		MyWebView.needWidth    = Integer.valueOf(strWidth);
		MyWebView.needHeight   = Integer.valueOf(strHeight);
		iRechargeState = 0;
		iRechargeTime  = 0;
		if(strTitle!=null && strTitle.startsWith("IAP#"))
		{
			String sArrayTitles[] = strTitle.split("#");
			if(sArrayTitles.length==2)
			{
				strTitle = sArrayTitles[1];
				MyWebView.strTitle = strTitle;
			}
			iRechargeState = 1;
			iRechargeTime  = System.currentTimeMillis();
			fullScreen     = false;
		}else
		if(strTitle!=null && strTitle.startsWith("Full Screen"))
		{
			fullScreen = true;
		}else{
			fullScreen = false;
		}

		iWndStyle = Tools.getStyle(AndroidBaseApi.mainActivity, "dialog");
		Log.d("MyWebView", "InitInfo2:strUrl="+strUrl+",strTitle="+strTitle+",strWidth="+needWidth+",StrHeight="+needHeight);
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("MyWebView", "onCreate,strNeedRotate"+strNeedRotate);
		// Window features must be requested before setContentView, so this order cannot be
		// changed.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Back presses and outside touches cannot dismiss the dialog; closing always goes through
		// quitWebView or the render-gone path.
		this.setCancelable(false);
		this.setContentView(Tools.getLayout(mainActivity, "webview"));
		
		proBar = (ProgressBar)findViewById(Tools.getID(mainActivity, "loadingbar"));
		proBar.setVisibility(View.GONE);
		hideBottomMenuWithWindow(this.getWindow());

		//获取屏幕的宽和高
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		// Real metrics include the system bar areas, which matches the immersive mode applied just
		// above.
		mainActivity.getWindowManager().getDefaultDisplay().getRealMetrics(mDisplayMetrics);
		iDisWidth   = mDisplayMetrics.widthPixels;
		iDisHeight  = mDisplayMetrics.heightPixels;
		
		ViewTreeObserver    vto = null;
	    layout_parent           = (RelativeLayout)findViewById(Tools.getID(mainActivity, "webViewRelativeLayout"));
		vto                     = layout_parent.getViewTreeObserver();
		btnForward              = (Button)   findViewById(Tools.getID(mainActivity, "btnForward"));

	    btnForward.setBackgroundResource(Tools.getDrawable(mainActivity, "ad_btn_other_0"));
		int iRealTop = 0;
		// Rotate "0" scales against a header of one tenth of the height: for a 1920 px display,
		// iRealTop is 192 and fRate is 192/68 ≈ 2.82, which gives a 141×90 button at offset (127,
		// 28).
		if(strNeedRotate.equalsIgnoreCase("0"))
		{
			iRealTop = iDisHeight / 10;
			float fRate = (float) iRealTop/68;
			iBtnWidth  = (int) (iBtnIniWidth *fRate);
			iBtnHeight = (int) (iBtnIniHeight    *fRate);
			iBtnX      = (int) (iBtnIniGapX *fRate);
			iBtnY      = (int) (iBtnIniGapY *fRate);
		}else{
			if(needWidth>0 && needHeight>0)
			{
				iIniTop      = 55;
				iBtnIniWidth = 43;
				iBtnIniHeight= 42;
				iBtnIniGapX  = 470;
				iBtnIniGapY  = 2;
				iRealTop = (int) (iIniTop / 960.0F * mDisplayMetrics.heightPixels);
				iDisWidth = (int) (needWidth / 640.0F * mDisplayMetrics.widthPixels);
				iDisHeight = (int) (needHeight / 960.0F * mDisplayMetrics.heightPixels);
				fFontSize  = 30;
				iBtnWidth = (int) (iBtnIniWidth / 640.0F * mDisplayMetrics.widthPixels);
				iBtnHeight = (int) (iBtnIniHeight / 960.0F * mDisplayMetrics.heightPixels);
				iBtnX = iBtnIniGapX * mDisplayMetrics.widthPixels / 640;
				iBtnY = iBtnIniGapY * mDisplayMetrics.heightPixels / iFrameHeight;
				layout_parent.setBackgroundResource(Tools.getDrawable(mainActivity, "small_web_top"));
				btnForward.setBackgroundResource(Tools.getDrawable(mainActivity, "close_small_web"));
			}else{
				// A height-to-width ratio above 1.65 (1920/1080 ≈ 1.78) switches the design frame
				// to 1136 tall; then the header is 62×1920/1136 = 104 and the button 84×54 at (75,
				// 16), while fullScreen keeps the header at 0.
				float fRate = mDisplayMetrics.heightPixels/(float)mDisplayMetrics.widthPixels;
				if(fRate>1.65)
				{
					iFrameHeight = 1136;
				}
				if(!fullScreen)
				{
					fFontSize  = 30;
					iRealTop = iIniTop * iDisHeight / iFrameHeight;
				}
				iBtnWidth = iBtnIniWidth * iDisWidth / 640;
				iBtnHeight = iBtnIniHeight * iDisHeight / iFrameHeight;
				iBtnX = iBtnIniGapX * iDisWidth / 640;
				iBtnY = iBtnIniGapY * iDisHeight / iFrameHeight;
			}
		}
		Window window = this.getWindow();
		WindowManager.LayoutParams mWindowLayoutParams = window.getAttributes();
	
		window.setGravity(Gravity.CENTER);
		// The window takes the computed size, centred, which is the whole display except in
		// small-window mode.
		mWindowLayoutParams.width  = iDisWidth;
		mWindowLayoutParams.height = iDisHeight;
		
		window.setAttributes(mWindowLayoutParams);
		
		// Converts the design font size to pixels using the same frame height, e.g. 48×1920/960 =
		// 96 px in rotate "0" mode or 30×1920/1136 ≈ 50.7 px in the tall scaled mode.
		fFontSize      = fFontSize * mDisplayMetrics.heightPixels / iFrameHeight;
		TextView title = (TextView)findViewById(Tools.getID(mainActivity, "title"));
		title.setText(strTitle);

	    ViewGroup.LayoutParams p=null;
	    p=layout_parent.getLayoutParams();
		// The header gets iRealTop pixels and the page frame the rest of the height, so together
		// they fill the window exactly.
		p.height = iRealTop;
	    p.width  = iDisWidth;

	    layout_webview=(FrameLayout)findViewById(Tools.getID(mainActivity, "webViewFrameLayout"));
	    p=null;
	    p=layout_webview.getLayoutParams();
		p.height = iDisHeight-iRealTop;
	    p.width  = iDisWidth;
	    AndroidBug5497Workaround.assistActivity(layout_webview,iRealTop,strNeedRotate.equalsIgnoreCase("0"));

		// Button margins and size and the font are applied after the first layout pass; the
		// listener removes itself first, so this runs only once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			layout_parent.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
	        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnForward.getLayoutParams();
	        params.setMargins(iBtnX, iBtnY, 0, 0);
	        params.width  = iBtnWidth;
	        params.height = iBtnHeight;
	        btnForward.setLayoutParams(params);
        
			TextView title = (TextView)findViewById(Tools.getID(mainActivity, "title"));
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, fFontSize);  
			title.getPaint().setFakeBoldText(true);
		}
		});

		// Runs on the main looper so callers on other threads can update views: 1 shows the
		// progress bar, 2 hides it, 3 shows msg.obj in a native alert.
		handlerMsg = new Handler(mainActivity.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				if(msg.what==1)
				{
			        proBar.setVisibility(View.VISIBLE);
				}else
				if(msg.what==2)
				{
			        proBar.setVisibility(View.GONE); 
				}else
				if(msg.what==3)//onJsAlert
				{
					String strMessage = (String) msg.obj;
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							mainActivity);
					alertDialog.setTitle(mainActivity.getString(Tools.getSring(
							mainActivity, "prompt")));
					alertDialog.setMessage(strMessage);
					alertDialog.setPositiveButton(mainActivity.getString(Tools
							.getSring(mainActivity, "confirm")), null);
					alertDialog.create().show();
				}
			}
		};
		webView = (WebView) findViewById(Tools.getID(mainActivity, "webView"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setDomStorageEnabled(true);
		
		webView.requestFocus();
	    webView.clearHistory();
		webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// Exposes this dialog to page scripts under the name "wst"; only methods marked
		// @JavascriptInterface, here CallbackByJS, can be called.
		webView.addJavascriptInterface(this,"wst");
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setSupportMultipleWindows(true);
		//启用地理定位
		webView.getSettings().setGeolocationEnabled(true);
		// 不使用缓存：
		webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);			
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// https页面不加载http内容
		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		// Always returns true, so the WebView never loads a URL by itself; every branch either
		// hands the URL to another app or loads it with view.loadUrl.
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // Store app-detail links open outside the dialog through
                // AndroidBaseApi.OpenBrowser.
                if(url!=null&&url.indexOf("play.google.com/store/apps/details")!=-1)
				{
					AndroidBaseApi.OpenBrowser(url);
                }else
				if(url!=null&&url.startsWith("shopeeid:"))
				{
					// Failures such as no app handling the scheme are swallowed, so the link
					// simply does nothing.
					try {
		                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						safedk_Context_startActivity(view.getContext(), intent);
					} 
					catch(Exception e)
					{   
					}
				}else
				if(url!=null&&url.startsWith("airpay:"))
				{
					try {
		                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						safedk_Context_startActivity(view.getContext(), intent);
					} 
					catch(Exception e)
					{   
					}
				}else
				if(url!=null&&url.startsWith("gojek:"))
				{
					try {
		                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						safedk_Context_startActivity(view.getContext(), intent);
					} 
					catch(Exception e)
					{   
					}
				}else
                if (url != null && (url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:")))
                {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        safedk_Context_startActivity(view.getContext(), intent);
                    } 
                    catch(Exception e)
                    {
                        
                    }
                } else
				if(url!=null&&url.startsWith("tel:"))
				{
					try {
		                Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						safedk_Context_startActivity(view.getContext(), intent);
					} 
					catch(Exception e)
					{   
					}
				}else
				if(url!=null&&url.contains("://")&&!url.startsWith("http")&&!url.startsWith("HTTP"))
				{
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						safedk_Activity_startActivity(mainActivity,intent);
					} 
					catch(Exception e)
					{   
					}
				}else
				if(url!=null&&url.indexOf("shopee.co.")!=-1&&iRechargeState>0)
				{
					AndroidBaseApi.OpenBrowser(url);
				}else
				if(url!=null&&url.indexOf("wsa.wallet.airpay.co.")!=-1&&iRechargeState>0)
				{
					AndroidBaseApi.OpenBrowser(url);
				}else
				if(url!=null&&url.indexOf("gopay.co.")!=-1&&iRechargeState>0)
				{
					AndroidBaseApi.OpenBrowser(url);
				}else
				if(url!=null&&url.indexOf("app.appsflyer.com")!=-1&&iRechargeState>0)
				{
					// AppsFlyer links are not loaded while a recharge is open
				}else{
					// Plain web URLs, and the host fragments above when no recharge is open, load
					// in this WebView.
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Message 1 shows the spinner until onPageFinished sends 2.
				bPageIsLoaded = false;
				handlerMsg.sendEmptyMessage(1);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				bPageIsLoaded = true;
				handlerMsg.sendEmptyMessage(2);
				// An about:blank finish does not make the view visible; any other URL does.
				if(!url.equalsIgnoreCase("about:blank"))
				{
					webView.setVisibility(View.VISIBLE);		
				}
				// During a recharge, a success result page marks it complete (2) and the fail page
				// resets it to 0, so quitWebView then closes without asking.
				if(iRechargeState>0)
				{
					if(	url.indexOf("airtime/complete")!=-1||
						url.indexOf("unibox/result")!=-1||
						url.indexOf("infullResult/result.html")!=-1
						)
					{
						iRechargeState = 2;
					}else
					if(	url.indexOf("infullResult/fail.html")!=-1
					  )
					{
						iRechargeState = 0;
					}
					else {
						Log.d("MyWebView", "Recharge onPageFinished url:" + url);
					}
				}

                super.onPageFinished(view, url);
				Log.d("MyWebView", "MyWebView:height="+webView.getHeight()+",con="+
						webView.getContentHeight()+",sclae="+webView.getScale());
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Replaces the failed page with the bundled error page; if that page itself fails,
				// the view is just made visible, so the error page cannot reload in a loop. Any
				// exception here is swallowed.
				super.onReceivedError(view, errorCode, description, failingUrl);
				try {
					//加载错误的时候会回调这个方法，在这里面可以处理错误，比如：显示错误页面
					webView.stopLoading();
					//避免出现默认的错误界面
					if (!webView.getUrl().equals("file:///android_asset/error.html")) {
						webView.loadUrl("file:///android_asset/error.html");
					} else {
						webView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
				// Returning true tells the system the crash is handled; the dead view is removed
				// and destroyed and the host is asked to close, with bQuitReqIsSend set so no
				// second quit is sent.
				if (view == webView) {
					// The dead WebView is taken out and destroyed, and the page closes
					layout_webview.removeView(webView);
					webView.destroy();
					bQuitReqIsSend = true;
					AndroidBaseApi.handlerMsg.sendEmptyMessage(WEB_VIEW_QUIT_MSG);
					return true;
				}
				return super.onRenderProcessGone(view,detail);
			}
		});
		
		// 设置 WebChromeClient 用于处理JS的Alert,Confirm等非页面信息。
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			// 使wv1开多窗口时都在wv1中处理应该。
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, android.os.Message resultMsg) {

				String strLoadUrl;
				strLoadUrl = null;
				// A popup opened from a link or image link has its URL in the hit test result and
				// goes to the external browser, and returning false means no window is created.
				if (view.getHitTestResult().getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE
						 ||
						view.getHitTestResult().getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
				{
					strLoadUrl = view.getHitTestResult().getExtra();
				}
				if (strLoadUrl != null) {
					AndroidBaseApi.OpenBrowser(strLoadUrl);// 调用手机浏览器
					return false;
				} else// 如果新开了多个窗口，加载URL时都在当前窗口网页中显示。这是第一个窗口开多个窗口
				{
					// Other popups get a single child WebView inside the main one; while a child
					// exists, later requests return true without a view being handed over.
					if (newWebView == null) {
						newWebView = new WebView(view.getContext());
						view.addView(newWebView);
						
						newWebView.getSettings().setSupportZoom(true);
						newWebView.getSettings().setUseWideViewPort(true);
						newWebView.getSettings().setLoadWithOverviewMode(true);
						newWebView.getSettings().setAllowFileAccess(true);	
						newWebView.getSettings().setSupportMultipleWindows(false);
						newWebView.getSettings().setJavaScriptEnabled(true);			
						newWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
						newWebView.getSettings().setDomStorageEnabled(true);
						// Adds this app's package name and version to the child's user agent so
						// its pages can recognise the host app.
						String userAgent = newWebView.getSettings().getUserAgentString();
						newWebView.getSettings().setUserAgentString(userAgent+"; myappwebview/"+AndroidBaseApi.GetSelfPackageName()+"/"+AndroidBaseApi.GetSelfAppVersion()+"/my_end");
						// 允许http与https混合内容
						newWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
						newWebView.setWebViewClient(new WebViewClient(){

							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								// The child recognises fewer schemes than the main view and starts
								// every external activity from mainActivity.
								if(url!=null&&url.startsWith("gojek:"))
								{
									try {
						                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
										safedk_Activity_startActivity(mainActivity, intent);
									} 
									catch(Exception e)
									{   
									}
								}else
                                if (url != null && (url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:")))
                                {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
										safedk_Activity_startActivity(mainActivity, intent);
                                    } 
                                    catch(Exception e)
                                    {
                                        
                                    }
                                } else
								if(url!=null&&url.startsWith("tel:"))
								{
									try {
										Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse(url));
										safedk_Activity_startActivity(mainActivity, intent);
									} 
									catch(Exception e)
									{   
									}
								}else
								if(url!=null&&url.contains("://")&&!url.startsWith("http"))
								{
									try {
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
										safedk_Activity_startActivity(mainActivity, intent);
									} 
									catch(Exception e)
									{   
									}
								}else
								{
									    view.loadUrl(url);
									}
									return true;
							}
						});
						// Sharing this chrome client sends the child's alerts and file choosers
						// through the same handlers as the main view.
						newWebView.setWebChromeClient(this);
						((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
						resultMsg.sendToTarget();
					}
				}
				return true;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

				// The text is shown through the handler, and the alert is confirmed at once, so
				// page scripts continue without waiting for the user.
				android.os.Message msg = new android.os.Message();
				msg.what = 3;
				msg.obj = message;
				handlerMsg.sendMessage(msg);
				result.confirm();
				return true;
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

				// Keeps the callback until onActivityResult delivers the picked URIs; returning
				// true means this class must call it later, even with null.
				uploadMessageAboveL = filePathCallback;
				//启动手机图像配置
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
				intent.setType("*/*");
				safedk_Activity_startActivityForResult(mainActivity, Intent.createChooser(intent, "Image Chooser"), ON_ACT_WEB_IMG_FROM_ALBUM);
				return true;
			}

			// Older single-URI variants store their callback in uploadMessage and open the same
			// image or video chooser; acceptType and capture are ignored.
			public void openFileChooser(ValueCallback<Uri> uploadMsgs, String acceptType) {
                uploadMessage = uploadMsgs;
                //直接打开相册
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                intent.setType("*/*");
				safedk_Activity_startActivityForResult(mainActivity, Intent.createChooser(intent, "Image Chooser"), ON_ACT_WEB_IMG_FROM_ALBUM);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsgs) {
                uploadMessage = uploadMsgs;
                //直接打开相册
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                intent.setType("*/*");
				safedk_Activity_startActivityForResult(mainActivity, Intent.createChooser(intent, "Image Chooser"), ON_ACT_WEB_IMG_FROM_ALBUM);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsgs, String acceptType, String capture) {
                uploadMessage = uploadMsgs;
                //直接打开相册
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                intent.setType("*/*");
				safedk_Activity_startActivityForResult(mainActivity, Intent.createChooser(intent, "Image Chooser"), ON_ACT_WEB_IMG_FROM_ALBUM);
			}


        });
		// Downloads are not saved here; the listener passes the URL to another app.
		webView.setDownloadListener(new MyWebViewDownLoadListener());

		// Cache and history are cleared before the first load, so each dialog starts fresh and
		// canGoBack only reflects pages opened in this one.
		webView.clearCache(true);
		webView.clearHistory();

		webView.loadUrl(strUrl);
		
		// Swaps the pressed and normal button images and acts only on ACTION_UP: it closes an open
		// child first, otherwise it stops a load still in progress and quits.
		btnForward.setOnTouchListener(new android.view.View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    if(event.getAction()==MotionEvent.ACTION_DOWN)  
			    {  
					if(needWidth>0&&needHeight>0)
					{
					    btnForward.setBackgroundResource(Tools.getDrawable(mainActivity, "close_small_web2"));
					}else{
					    btnForward.setBackgroundResource(Tools.getDrawable(mainActivity, "ad_btn_other_1"));
					} 
			    }else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL||event.getAction()==MotionEvent.ACTION_OUTSIDE)
			    {
			    	if(event.getAction()==MotionEvent.ACTION_UP)
			    	{
						if(needWidth>0&&needHeight>0)
						{
						    btnForward.setBackgroundResource(Tools.getDrawable(mainActivity, "close_small_web"));
						}else{
						    btnForward.setBackgroundResource(Tools.getDrawable(mainActivity, "ad_btn_other_0"));
						}
						if(newWebView != null)
						{
					    	webView.removeView(newWebView);
					    	newWebView.destroy();
					    	newWebView = null;
						}else{
							if(!bQuitReqIsSend)
							{
								if(!bPageIsLoaded)
								{
									webView.stopLoading();
								}
						   		quitWebView();
					       	}
						}
			    	}
			    } 
				// Returning false leaves the event to the button's normal processing.
				return false;
			}
		});
	}

    /**
     * Not a Dialog lifecycle method; the host must call it when its activity resumes so a result
     * scheme that relaunched the activity is read.
     */
    public void onResume() 
	{
		try{
			if(mainActivity!=null)
			{
				if (mainActivity != null && mainActivity.getIntent() != null) {
					String strProcessExtraData = mainActivity.getIntent().getDataString();
					Log.d("MyWebView", "MyWebView onResume strProcessExtraData: " + strProcessExtraData);
					if (strProcessExtraData != null && strProcessExtraData.length()>10&&
							strProcessExtraData.startsWith(mainActivity.getString(Tools.getSring(mainActivity, "ipa_result_scheme_url")))
							) {
						//清除第二次获取Scheme信息
						mainActivity.getIntent().setData(null);
						// The intent data is cleared first, so the same result is not handled
						// again on a later resume.
						if (iRechargeState > 0) {
                            // result scheme form: <scheme>://...?result=<state>
							String strTemp = strProcessExtraData;
							// "<scheme>://x?result=2" splits into the query "result=2" and then
							// the value "2", which marks the recharge complete and quits; a query
							// with more than one "=" is ignored.
							String sArrayParts[] = strTemp.split("\\?");
							if (sArrayParts.length == 2) {
								strTemp = sArrayParts[1];
								sArrayParts = strTemp.split("=");
								if (sArrayParts.length == 2) {
									strTemp = sArrayParts[1];
									// A non-numeric value throws NumberFormatException, which the
									// outer catch logs.
									iRechargeState = Integer.valueOf(strTemp);
									if (iRechargeState == 2) {
										quitWebView();
									}
								}
							}
						}
					}
				}
			}
		}catch(Exception e){
			Log.d("MyWebView", "MyWebView onResume Exception:" + e.getMessage());
		}
	}

	/**
	 * Must be forwarded from the host activity; a multi-URI callback from onShowFileChooser takes
	 * priority over a single-URI one.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("MyWebView", "MyWebView onActivityResult requestCode = " + requestCode + "data =" + data);
			if (requestCode == ON_ACT_WEB_IMG_FROM_ALBUM) {
				if (null != uploadMessage || null != uploadMessageAboveL) {
					Uri result = null;
					if (data != null && resultCode == Activity.RESULT_OK) {
						result = data.getData();
					}
					if (uploadMessageAboveL != null) {
						onActivityResultAboveL(requestCode, resultCode, data);
						return;
					} else if (uploadMessage != null) {
						if (data == null) {
							uploadMessage.onReceiveValue(null);
							return;
						}
						String sourcePath = "file://" + getRealPathFromUri(mainActivity, result);
						Uri my_result = Uri.parse(sourcePath);

						Log.d("MyWebView", "MyWebView onActivityResult uri = " + my_result + " sourcePath = " + sourcePath);
						uploadMessage.onReceiveValue(my_result);
						uploadMessage = null;
						return;
					}
					uploadMessage.onReceiveValue(null);
				}
			}
	}
	
	/**
	 * With no data intent the callback gets null; a cancelled pick also ends with null, and the
	 * callback is then dropped so each chooser answers once.
	 */
	private void onActivityResultAboveL(int requestCode, int resultCode,
			Intent intent) {
		if (requestCode != ON_ACT_WEB_IMG_FROM_ALBUM || uploadMessageAboveL == null)
			return;
		if (intent == null) {
			uploadMessageAboveL.onReceiveValue(null);
			return;
		}
		Log.d("MyWebView", "MyWebView onActivityResultAboveL onActivityResultAboveL = " + requestCode);
		Uri[] results = null;
		if (resultCode == Activity.RESULT_OK && intent != null) {
			String dataString = intent.getDataString();
			ClipData clipData = intent.getClipData();
			// Multi-select results come from the clip data, one URI per item.
			if (clipData != null) {
				results = new Uri[clipData.getItemCount()];
				for (int i = 0; i < clipData.getItemCount(); i++) {
					ClipData.Item item = clipData.getItemAt(i);
					results[i] = item.getUri();
				}
			}

			// A single data URI replaces the clip list when both are present.
			if (dataString != null)
				results = new Uri[]{Uri.parse(dataString)};
		}
		uploadMessageAboveL.onReceiveValue(results);
		uploadMessageAboveL = null;
	}

	/**
	 * Always uses the document-id lookup, so it expects a documents-provider URI.
	 */
	public static String getRealPathFromUri(Context context, Uri uri)
	{
			return getRealPathFromUri_AboveApi19(context, uri);
	}



	private static String getRealPathFromUri_AboveApi19(Context context, Uri uri) {
		String filePath = null;
		String wholeID = null;

		Log.d("MyWebView", "getRealPathFromUri_AboveApi19 uri =" + uri);

		// document id has the form image:1000015776
		wholeID = DocumentsContract.getDocumentId(uri);
		// 使用':'分割
		String id = wholeID.split(":")[1];
		// The part after ':' in the document id is used as the row _ID in the external images
		// table, e.g. "image:42" looks up _ID 42.
		String[] projection = {MediaStore.Images.Media.DATA};
		String selection = MediaStore.Images.Media._ID+"=?";
		String[] selectionArgs = {id};

		Uri tmpUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = context.getContentResolver().
				query(tmpUri, projection, selection, selectionArgs, null);
		// Returns null when no row matches; the cursor is closed before returning.
		int columnIndex = cursor.getColumnIndex(projection[0]);
		if (cursor.moveToFirst()) filePath = cursor.getString(columnIndex);
		cursor.close();
		return filePath;
	}

	/**
	 * Queries the URI directly for the DATA column; loadInBackground runs on the calling thread.
	 */
	private static String getRealPathFromUri_Api11To18(Context context, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Log.d("MyWebView", "getRealPathFromUri 0");
		Log.d("MyWebView", "getRealPathFromUri 1");
		CursorLoader loader = new CursorLoader(context, contentUri, proj,
				null, null, null);
		Log.d("MyWebView", "getRealPathFromUri 2");
		Cursor cursor = loader.loadInBackground();
		Log.d("MyWebView", "getRealPathFromUri 3");
		if (cursor != null) {
			cursor.moveToFirst();
			Log.d("MyWebView", "getRealPathFromUri 4");
			String filepath = cursor.getString(cursor.getColumnIndex(proj[0]));
			Log.d("MyWebView", "getRealPathFromUri 5");
			cursor.close();
			Log.d("MyWebView", "getRealPathFromUri 6");
			return filepath;
		} else {
			return null;
		}

	}

	/**
	 * Same DATA column query as above, done through the content resolver without a loader.
	 */
	private static String getRealPathFromUri_BelowApi11(Context context, Uri contentUri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			String filepath = cursor.getString(cursor.getColumnIndex(proj[0]));
			cursor.close();
			return filepath;
		} else {
			return null;
		}
	}

	/**
	 * The back key closes an open child first, then steps back in history, and only then may quit;
	 * all of these return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			if (newWebView != null) {
				webView.removeView(newWebView);
				newWebView.destroy();
				newWebView = null;
				return false;
			}
			if (webView.canGoBack()) {
				webView.goBack();
				return false;
			}
			// Quits unless both fullScreen is set and the title contains "NoClose", e.g. "Full
			// Screen NoClose" keeps the dialog open.
			if (!fullScreen || strTitle.indexOf("NoClose") == -1) {
				if (!bQuitReqIsSend) {
					quitWebView();
				}
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * 当窗体焦点发生改变的时候会回调该方法
	 *
	 * @param hasFocus 是否有焦点
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Immersive mode is applied again each time the dialog regains focus, for example after an
		// alert or chooser closes.
		super.onWindowFocusChanged(hasFocus);
		Log.d("MyWebView", "onWindowFocusChanged() hasFocus=" + hasFocus);
		if (hasFocus) {
			hideBottomMenuWithWindow(getWindow());
		}
	}

	// 隐藏底部虚拟按键
	private void hideBottomMenuWithWindow(Window window) {
		// On API 28 and up the window may draw into the display cutout on short edges.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// 这个属性允许窗口的布局进入设备的刘海区域
			WindowManager.LayoutParams attributes = window.getAttributes();
			attributes.layoutInDisplayCutoutMode =
					WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(attributes);
		}
		// 隐藏状态栏和导航栏（沉浸模式）
		View decorView = window.getDecorView();
		// Sticky immersive flags hide the status and navigation bars and let the layout extend
		// under them.
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		decorView.setSystemUiVisibility(uiOptions);
	}

	/**
	 * While a recharge is open (1) the user is asked first; a completed one (2) reports
	 * completion, then the quit message is sent and bQuitReqIsSend is set.
	 */
	private void quitWebView()
	{
		if(iRechargeState>0)
		{
			if(iRechargeState!=2)
			{
				AlertDialog.Builder mdialog = new AlertDialog.Builder(mainActivity); 
				mdialog.setTitle(mainActivity.getString(Tools.getSring(mainActivity, "prompt")));
				mdialog.setMessage(mainActivity.getString(Tools.getSring(mainActivity, "iap_cancel_prompt")));
				// "Yes" reports the close parameter, clears the title and state, and calls
				// quitWebView again, which now skips the prompt and quits.
				mdialog.setPositiveButton(mainActivity.getString(Tools.getSring(mainActivity, "yes")), new DialogInterface.OnClickListener() {       
					public void onClick(DialogInterface dialog, int which) {
						android.os.Message msg = new android.os.Message();
						msg.what = WEB_VIEW_PARAM;
						msg.obj  = "codapayClose";
						AndroidBaseApi.handlerMsg.sendMessage(msg);
						strTitle       = "";
						iRechargeState = 0;
						quitWebView();
					}   
				});
				mdialog.setNegativeButton(mainActivity.getString(Tools.getSring(mainActivity, "no")), new DialogInterface.OnClickListener() {       
					public void onClick(DialogInterface dialog, int which) {
					}   
				});
				// The "complete" button appears only after 10000 ms since the recharge opened; it
				// sets state 2 and quits, which sends the completion message first.
				if(System.currentTimeMillis()-iRechargeTime>=10000)
				{
					mdialog.setNeutralButton(mainActivity.getString(Tools.getSring(mainActivity, "iap_complete")), new DialogInterface.OnClickListener() {       
						public void onClick(DialogInterface dialog, int which) {
							iRechargeState = 2;
							quitWebView();
						}   
					});
				}
				mdialog.create();
				mdialog.show();         
				return;
			}else{
				android.os.Message msg = new android.os.Message();
				msg.what = WEB_VIEW_PARAM;
				msg.obj  = "codapayComplete";
				AndroidBaseApi.handlerMsg.sendMessage(msg);
			}
		}
		bQuitReqIsSend = true;
		android.os.Message msg = new android.os.Message();
		msg.what = WEB_VIEW_QUIT_MSG;
		AndroidBaseApi.handlerMsg.sendMessage(msg);
	}
	
	/**
	 * Quits only when no quit was sent and the page has no back history; bCanGoBack stays 1
	 * exactly when webView.canGoBack() is false.
	 */
	public void startFunction()
	{
		Log.d("MyWebView", "startFunction");
		if(!bQuitReqIsSend)
		{
			int bCanGoBack = 1 ;
			if (webView.canGoBack()){
				bCanGoBack = 0;
			}
			if (bCanGoBack!=0)
			{
				quitWebView();
			}
		}
	}
	
	/**
	 * Called from page scripts on a thread other than the main one; a non-empty parameter is
	 * forwarded to the host, and "true" asks to quit.
	 */
	@JavascriptInterface
	public void CallbackByJS(String strParam, String strIfQuit) {
		Log.d("MyWebView", "CallbackByJS,strParam=" + strParam + ",strIfQuit=" + strIfQuit);
		if (strParam.length() > 0) {
			// During a recharge the completion parameter is not forwarded here; it only sets state
			// 2, and quitWebView sends it when the dialog closes.
			if (iRechargeState > 0 && strParam.equals("codapayComplete")) {
				iRechargeState = 2;
			} else {
				android.os.Message msg = new android.os.Message();
				msg.what = WEB_VIEW_PARAM;
				msg.obj  = strParam;
				AndroidBaseApi.handlerMsg.sendMessage(msg);
			}
		}
		if(strIfQuit.equalsIgnoreCase("true")&&!bQuitReqIsSend)
		{
			handlerMsg.post(this::quitWebView); // the prompt needs the main thread
		}
	}

	/**
	 * Passes the download URL to whichever app handles ACTION_VIEW; a missing handler is only
	 * logged.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {  
	    public void onDownloadStart(String url, String userAgent,  
	            String contentDisposition, String mimetype,  
	            long contentLength) {  
		    try {
		    	Uri uri = Uri.parse(url);
		        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				safedk_Activity_startActivity(mainActivity, intent);
		    } catch (ActivityNotFoundException acE) {
			    Log.d("MyWebView","MyWebViewDownLoadListener onDownloadStart Exception:"+acE.getMessage());
			} catch (Exception e) {
			    Log.d("MyWebView","MyWebViewDownLoadListener onDownloadStart Exception:"+e.getMessage());
			}
		}  
    }
	
	/**
	 * Both are created in onCreate and stay null until the dialog is shown.
	 */
	public ProgressBar proBar = null;
	public Handler handlerMsg = null;

	ValueCallback<Uri> mUploadMessage = null;

	/**
	 * Logs the call, then starts the activity; a null intent is ignored and produces no start.
	 */
	public static void safedk_Context_startActivity(Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
			if (intent == null) {
				return;
			}
			context.startActivity(intent);
	}

	public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
			if (intent == null) {
				return;
			}
			activity.startActivity(intent);
	}

	public static void safedk_Activity_startActivityForResult(Activity activity, Intent intent, int requestCode) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
			if (intent == null) {
				return;
			}
			activity.startActivityForResult(intent, requestCode);
	}
}
