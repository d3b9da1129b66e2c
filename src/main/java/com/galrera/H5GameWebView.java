/*
 * Shows an H5 game page in a full-screen dialog, with a single WebView that carries the
 * "AndroidNative" JavaScript bridge. The static InitInfo overloads store the URL, title, optional
 * size and window style, and must run before the constructor and show(), because the constructor
 * and onCreate read that static state. Inside onCreate, a custom WebViewClient routes navigation
 * between in-page loads, the external browser and other apps. A WebChromeClient handles pop-up
 * windows, alerts and file choosers. File-chooser results come back through onActivityResult, and
 * quitting is done by posting a message to H5AndroidApi instead of dismissing the dialog here.
 */
package com.galrera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.base.AndroidBaseApi;
import com.base.H5AndroidApi;
import com.base.Tools;
import com.google.gson.Gson;
import com.safedk.android.utils.Logger;

public class H5GameWebView extends Dialog
{
	/**
	 * Together with iRechargeState, records when InitInfo saw an "IAP#" title. iRechargeState
	 * above zero turns on the payment-host routing in shouldOverrideUrlLoading.
	 */
	protected static long iRechargeTime=0;
	protected static int iRechargeState = 0;

	/**
	 * These codes are message ids for other handlers; only H5Game_QUIT_MSG is sent from this
	 * class, by quitWebView.
	 */
	final public static int H5Game_QUIT_MSG							= 162;					//h5主动退出消息
	final public static int SHOW_H5Game_MSG 							= 163;					//显示h5消息
	final public static int H5Game_LoadSucc_MSG                        =   165;
	final public static int H5Game_VIEW_PARAM 						= 178;						//h5窗口父容器参数
	/**
	 * Passed to super in the constructor, so the style picked by the latest InitInfo call is the
	 * one the next dialog gets.
	 */
	private static int iWndStyle = android.R.style.Theme_NoTitleBar_Fullscreen;
	// 文件选择器的回掉，处理结果所需要的变量
	private final static int ON_ACT_WEB_IMG_FROM_ALBUM =  20190718;
	/**
	 * A value of "0" skips all custom sizing in onCreate, so the window keeps the full real
	 * display size.
	 */
	protected static String strNeedRotate = "";
	protected static String strUrl = "";
	protected static String strTitle="";
	/**
	 * Requested page size in units of a 720x1280 design; zero means no requested size.
	 */
	protected static int needWidth = 0;
	protected static int needHeight = 0;
	public ProgressBar proBar =null;
	/**
	 * Set once quitWebView has posted the quit message; the close button and startFunction check
	 * it so the message is posted at most once from those paths.
	 */
	private boolean bQuitReqIsSend = false;
	/**
	 * Toggled by onPageStarted and onPageFinished; the close button stops an unfinished load
	 * before quitting.
	 */
	public boolean bPageIsLoaded = false;

	RelativeLayout layout_parent;
	FrameLayout layout_webview;
	private static Activity mainActivity;
	/**
	 * Window size in pixels; starts as the real display size and is scaled down when a page size
	 * is requested.
	 */
	private int iDisWidth = 0;
	private int iDisHeight= 0;
	private int iBtnWidth = 0;
	private int iBtnHeight= 0;
	private int iBtnX = 0;
	private int iBtnY= 0;


	/**
	 * Button size and offsets in design units; onCreate converts them to pixels with
	 * widthPixels/720 horizontally and heightPixels/iFrameHeight vertically.
	 */
	private int iBtnIniWidth   =50;
	private int iBtnIniHeight  =32;
	private int iBtnIniGapX    =45;
	private int iBtnIniGapY    =10;
	private int iIniTop		   =62;

	/**
	 * Reference design height for vertical scaling; switched to 1136 on screens taller than 1.65
	 * times their width.
	 */
	private int iFrameHeight  =960;
	private float fFontSize    =48;
	
	/**
	 * Set by HideCloseBtn; after that, the back key is handed to the page instead of quitting.
	 */
	private boolean m_bLoadComplete=false;
	private WebView webView;
	public Handler handlerMsg=null;

	public WebView getWebView() {
		return webView;
	}

	private Button btnForward;
	/**
	 * The single child window created by onCreateWindow; while it exists, the close button and the
	 * back key remove it before doing anything else.
	 */
	private WebView newWebView;	
	protected static boolean fullScreen = false;
	
	/**
	 * The context must be an Activity, or the cast throws ClassCastException. It is kept in a
	 * static field that every callback and the static helpers use.
	 */
	public H5GameWebView(Context context) {
        super(context,iWndStyle);
        mainActivity = (Activity)context;
    }

	/**
	 * Resets the size request and recharge state, then sets the mode from the title prefix. "IAP#"
	 * starts recharge mode, "Full Screen" sets fullScreen, and any other title clears both.
	 */
	public static void InitInfo(String strUrl_,String strTitle_,String strNeedRotate_) {
		strUrl   = strUrl_;
		strTitle = strTitle_;
		strNeedRotate = strNeedRotate_;
		needWidth = 0;
		needHeight = 0;
		iRechargeState = 0;
		iRechargeTime = 0;
		// Worked case: "IAP#Shop" splits into ["IAP","Shop"], so the title becomes "Shop".
		// "IAP#a#b" gives three parts and keeps the whole title, and "IAP#" gives one part because
		// split drops trailing empties.
		if(strTitle!=null&&strTitle.startsWith("IAP#"))
		{
			String[] result = strTitle.split("#");
			if(result.length == 2)
			{
				strTitle = result[1];
			}
			iRechargeState = 1;
			iRechargeTime = System.currentTimeMillis();
			fullScreen=false;
		}
		else if(strTitle!=null&&strTitle.startsWith("Full Screen"))//全屏模式
		{
			fullScreen=true;
		}
		else
		{
			fullScreen=false;
		}

		iWndStyle = android.R.style.Theme_NoTitleBar_Fullscreen;
		Log.d("MyWebView","InitInfo:strUrl="+strUrl+",strTitle="+strTitle+",strNeedRotate="+strNeedRotate_);
	}


	/**
	 * Same title parsing as the other overload, but it stores a requested width and height, forces
	 * strNeedRotate to "0", and loads the "dialog" window style instead of the full-screen theme.
	 */
	public static void InitInfo(String strUrl_,String strTitle_,String width,String height) {
		strUrl   = strUrl_;
		strTitle = strTitle_;
		strNeedRotate = "0";
		// Integer.valueOf throws NumberFormatException on null or non-numeric text, before any of
		// the later fields are set.
		needWidth = Integer.valueOf(width);
		needHeight = Integer.valueOf(height);
		iRechargeState = 0;
		iRechargeTime = 0;
		if(strTitle!=null&&strTitle.startsWith("IAP#"))
		{
			String[] result = strTitle.split("#");
			if(result.length == 2)
			{
				strTitle = result[1];
			}
			iRechargeState = 1;
			iRechargeTime = System.currentTimeMillis();
			fullScreen=false;
		}
		else if(strTitle!=null&&strTitle.startsWith("Full Screen"))//全屏模式
		{
			fullScreen=true;
		}
		else
		{
			fullScreen=false;
		}
		// The style is looked up through ValtatecH5BaseActivity.self, so that activity must exist
		// before this overload is called.
		iWndStyle = Tools.getStyle(ValtatecH5BaseActivity.self,"dialog");

		Log.d("MyWebView","InitInfo2:strUrl="+strUrl+",strTitle="+strTitle+",strWidth="+needWidth+",StrHeight="+needHeight);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Log.d("H5GameWebView","onCreate,strNeedRotate"+strNeedRotate);
        // Not cancelable, so the dialog closes only through the quit message or an explicit
        // onDestroy.
        setCancelable(false);
		setContentView(Tools.getLayout(mainActivity, "h5gamewebview"));

		proBar=(ProgressBar)findViewById(Tools.getID(mainActivity, "loadingbar"));
		proBar.setVisibility(View.GONE);
		hideBottomMenuWithWindow(getWindow());
		DisplayMetrics dm = new DisplayMetrics();   //实例化一个DisplayMetrice，获得屏幕的一系列参数
		// getRealMetrics counts the area behind the system bars, which matches the immersive flags
		// applied just above.
		mainActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);  //读取屏幕的相关信息
		iDisWidth = dm.widthPixels;
		iDisHeight= dm.heightPixels;
		btnForward= (Button) findViewById(Tools.getID(mainActivity, "btnForward"));
		btnForward.setBackgroundResource(Tools.getDrawable(mainActivity, "ad_btn_other_0"));
		// Sizing runs only when strNeedRotate is not "0". When both requested dimensions are
		// positive, the window takes that size; otherwise only button metrics are scaled.
		if(!strNeedRotate.equalsIgnoreCase("0") )
		{
			if(needWidth>0&&needHeight>0) {
				iIniTop = 55;
				iBtnIniWidth   =43;
				iBtnIniHeight  =42;
				iBtnIniGapX    =470;
				iBtnIniGapY    =2;
				// Example on a 1080x2340 screen with needWidth 600: the width becomes 600/720*1080
				// = 900 px, and iBtnX is 470*1080/720 = 705 px.
				iDisWidth =(int) ((needWidth /720f) * dm.widthPixels);
				iDisHeight=(int) ((needHeight/1280f) * dm.heightPixels);
				fFontSize  = 30;
				iBtnWidth = (int) ((iBtnIniWidth/720f) * dm.widthPixels);
				iBtnHeight= (int) ((iBtnIniHeight/1280f) * dm.heightPixels);
				iBtnX     = (iBtnIniGapX * dm.widthPixels/720);
				iBtnY     = (iBtnIniGapY * dm.heightPixels/iFrameHeight);
				btnForward.setBackgroundResource(Tools.getDrawable(mainActivity, "close_small_web"));
			}
			else
			{
				// Example: 2340/1080 ≈ 2.17, which is above 1.65, so vertical values are scaled
				// against 1136 instead of 960.
				float fRatio =dm.heightPixels/(float)dm.widthPixels;
				if(fRatio > 1.65)
				{
					iFrameHeight = 1136;
				}
				if(!fullScreen)//全屏模式
				{
					fFontSize  = 30;
				}
				// Integer arithmetic multiplies before dividing to keep precision; e.g.
				// 32*2340/1136 = 65 px.
				iBtnWidth = iBtnIniWidth * dm.widthPixels/720;
				iBtnHeight= iBtnIniHeight * dm.heightPixels/iFrameHeight;
				iBtnX     = iBtnIniGapX * dm.widthPixels/720;
				iBtnY     = iBtnIniGapY * dm.heightPixels/iFrameHeight;
			}
		}
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		//设置window的位置
		window.setGravity(Gravity.CENTER);
		// These are written to the window's own attributes object; hideBottomMenuWithWindow has
		// already called setAttributes earlier in this method.
		lp.width =iDisWidth;
		lp.height = iDisHeight;
		// Scales the font to the screen height; with 48, 2340 px and 1136, this gives about 98.9.
		fFontSize = fFontSize * dm.heightPixels/iFrameHeight;
		layout_webview = (FrameLayout) findViewById(Tools.getID(mainActivity, "webViewFrameLayout"));


		// Bound to the main looper so that WebView callbacks and the background thread in
		// onPageFinished can post UI work. Message 1 shows the loading bar, 2 hides it, 3 shows
		// msg.obj as an alert, and 4 calls the page's CheckWebGlSupport.
		handlerMsg = new Handler(mainActivity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1)
				{
					proBar.setVisibility(View.VISIBLE);
				}
				else if(msg.what == 2)
                {
                    proBar.setVisibility(View.GONE);
                }
                else if(msg.what == 3)
                {
                	new AlertDialog.Builder(mainActivity).setTitle(mainActivity.getString(Tools.getSring(mainActivity, "prompt"))).setMessage((String)msg.obj).setPositiveButton(
                	mainActivity.getString(Tools.getSring(mainActivity, "confirm")),null).create()
                	.show();
                }
                else if(msg.what == 4)
                {
                    Gson gson = new Gson();
                    // Reads the login JSON that the hosting activity holds, so mainActivity must
                    // be a ValtatecH5BaseActivity; the language type is passed to the page as a
                    // string.
                    NativeJSData.UserLoginData loginData = gson.fromJson(((ValtatecH5BaseActivity) mainActivity).m_strH5DataKey, NativeJSData.UserLoginData.class);
                    NativeInterface.NativeAppJS(webView, "CheckWebGlSupport", ""+loginData.iLaguageType);

                }
            }
		};
		webView =(WebView) findViewById(Tools.getID(mainActivity, "webView"));
		WebSettings webSetting = webView.getSettings();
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
		// Page scripts reach NativeInterface under the name "AndroidNative". The routing in
		// shouldOverrideUrlLoading keeps other hosts out of this view.
		webView.addJavascriptInterface(new NativeInterface(mainActivity), "AndroidNative");
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		try{
			String appCachePath = mainActivity.getApplicationContext().getExternalCacheDir().getPath();
			if (!appCachePath.endsWith("/")) {
				appCachePath += "/";
			}
		}catch(Exception e){}
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		/* https页面不加载http内容 */
		Log.d("MyWebview","onCreate: LOAD_DEFAULT");
		// The main view never loads http subresources into an https page; the child view in
		// onCreateWindow uses the opposite setting.
		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);		
		webView.setWebViewClient(new WebViewClient() {
			// Every branch returns true, so the WebView never navigates on its own. Only the last
			// branch calls loadUrl, and the first matching branch wins. For example, a
			// store-details link goes to the browser even during recharge.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url!=null&&url.indexOf("play.google.com/store/apps/details")!=-1)
				{
					AndroidBaseApi.OpenBrowser(url);
				}
				else if(url!=null&&url.startsWith("shopeeid:"))
				{
                    try {
                        // Each app-scheme launch is wrapped in try/catch, so a missing handler app
                        // (ActivityNotFoundException) is silently ignored and the page stays put.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        safedk_Context_startActivity(view.getContext(), intent);
                    }catch (Exception e)
                    {}
				}
				else if(url!=null&&url.startsWith("airpay:"))
				{
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        safedk_Context_startActivity(view.getContext(), intent);
                    }catch (Exception e)
                    {}
				}
				else if(url!=null&&url.startsWith("gojek:"))
				{
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        safedk_Context_startActivity(view.getContext(), intent);
                    }catch (Exception e)
                    {}
				}
				else if(url!=null&&(url.startsWith("sms:")||url.startsWith("smsto:")||url.startsWith("mms:")||url.startsWith("mmsto:")))
                {
                    try {
                        // SENDTO and DIAL open the messaging or dialer screen with the address
                        // filled in; nothing is sent or called automatically.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        safedk_Context_startActivity(view.getContext(), intent);
                    }catch (Exception e)
                    {}
                }
				else if(url!=null&&url.startsWith("tel:"))
				{
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        safedk_Context_startActivity(view.getContext(), intent);
                    }catch (Exception e)
                    {}
				}
				else if(url!=null&&url.contains("://")&&!url.startsWith("http")&&!url.startsWith("HTTP")) {
				    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        safedk_Activity_startActivity(mainActivity, intent);
                    }catch(Exception e) {}
                }
				else if(url!=null&&url.indexOf("shopee.co.")!=-1&&(iRechargeState>0))
				{
					AndroidBaseApi.OpenBrowser(url);
				}
				else if(url!=null&&url.indexOf("wsa.wallet.airpay.co.")!=-1&&(iRechargeState>0))
				{
					AndroidBaseApi.OpenBrowser(url);
				}
				else if(url!=null&&url.indexOf("gopay.co.")!=-1&&(iRechargeState>0))
				{
					AndroidBaseApi.OpenBrowser(url);
				}
				else if(url==null||url.indexOf("app.appsflyer.com")==-1||(iRechargeState<=0))
				{
					// appsflyer 链接在充值时不加载; other sites open in the browser, away from the AndroidNative bridge
					if(url!=null&&!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(strUrl).getHost()))
						AndroidBaseApi.OpenBrowser(url);
					else
						view.loadUrl(url);
				}				
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Message 1 shows the loading bar; it goes through the handler because this
				// callback may fire while the UI is busy.
				bPageIsLoaded = false;
				handlerMsg.sendEmptyMessage(1);
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void  onPageFinished(WebView view, String url)
			{
				bPageIsLoaded = true;
				handlerMsg.sendEmptyMessage(2);
				// Blank pages do not reveal the view, so an about:blank step does not flash an
				// empty WebView.
				if(!url.equalsIgnoreCase("about:blank"))
				{
					webView.setVisibility(View.VISIBLE);
				}
	          	super.onPageFinished(view, url);	

	          	// Posts message 4 about one second after the page finishes: t goes 3 (sleep 500
	          	// ms), 2 (sleep 500 ms), then 1 (send), and the loop ends at 0.
	          	new Thread(){
					   public void run(){
						   int t=4;
						   while((--t)>0)
						   {
							   if(t==1)
							   {
								   handlerMsg.sendEmptyMessage(4);
							   }
							   else
							   {
								   try {
									   Thread.sleep(500);
								   } catch (InterruptedException e) {
									   e.printStackTrace();
								   }
							   }
						   }
					   }
					 }.start();
				 Log.d("H5GameWebView","H5GameWebView:height="+webView.getHeight()+",con="+webView.getContentHeight()+",sclae="+webView.getScale());
				}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				try {
					// 这里进行无网络或错误处理
					webView.stopLoading();
					// 使用现成的HTML错误页面
					if (!webView.getUrl().equals("file:///android_asset/error.html")) {
						webView.loadUrl("file:///android_asset/error.html");
					}else {
						webView.setVisibility(View.VISIBLE);
					}
				}catch (Exception e){

				}

			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				String strExtra=null;
				
				if(view.getHitTestResult().getType()==WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE||view.getHitTestResult().getType()==WebView.HitTestResult.SRC_ANCHOR_TYPE)
                {
                    strExtra = view.getHitTestResult().getExtra(); // 得到url
                }
		        if(strExtra != null)
		        {
		            AndroidBaseApi.OpenBrowser(strExtra);
		            return false;
		        }
		        else
		        {
		            // While a child view exists, further requests return true without sending
		            // resultMsg, so at most one child window is open at a time.
		            if(newWebView==null)
		            {
		                newWebView = new WebView(view.getContext());
						view.addView(newWebView);
		                WebSettings webSetting = newWebView.getSettings(); 
		                webSetting.setSupportZoom(true);
		                webSetting.setUseWideViewPort(true);
		                webSetting.setLoadWithOverviewMode(true);
		                webSetting.setAllowFileAccess(true);
		                webSetting.setSupportMultipleWindows(false);
		                newWebView.getSettings().setJavaScriptEnabled(true);
		                newWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		                newWebView.getSettings().setDomStorageEnabled(true);

						// Appends the package name and app version to the child's user agent, so
						// the loaded site can recognise requests from this app.
						String ua = newWebView.getSettings().getUserAgentString();
						newWebView.getSettings().setUserAgentString(ua+"; myappwebview/" +AndroidBaseApi.GetSelfPackageName()
								+ "/"+AndroidBaseApi.GetSelfAppVersion()+"/my_end");

						newWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		                newWebView.setWebViewClient(new WebViewClient() {
		                    // Like the main view's routing, but without the browser and
		                    // payment-host cases: anything that is not an app link or deep link
		                    // loads inside the child view.
		                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
								if(url!=null&&url.startsWith("gojek:"))
								{
									try {
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
										safedk_Activity_startActivity(mainActivity, intent);
									}catch (Exception e)
									{}
								}
								else if(url!=null&&(url.startsWith("sms:")||url.startsWith("smsto:")||url.startsWith("mms:")||url.startsWith("mmsto:")))
								{
									try {
										Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
										safedk_Activity_startActivity(mainActivity, intent);
									}catch (Exception e)
									{}
								}
								else if(url!=null&&url.startsWith("tel:"))
								{
									try {
										Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
										safedk_Activity_startActivity(mainActivity, intent);
									}catch (Exception e)
									{}
								}
								else if(url!=null&&url.contains("://")&&!url.startsWith("http")) {
									try {
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
										safedk_Activity_startActivity(mainActivity, intent);
									}catch (Exception e) {}
								}
								else
								{
		                    	view.loadUrl(url);
		                    }
		                		return true;
		                    }
		                });
		                // Sharing this chrome client lets the child's alerts, file choosers and
		                // nested window requests go through the same handlers.
		                newWebView.setWebChromeClient(this);
			            ((WebView.WebViewTransport)resultMsg.obj).setWebView(newWebView);
			            resultMsg.sendToTarget();
		            }
		        }
				return true;
				}


			@Override
			public boolean onJsAlert(WebView view, String url, String message,
                JsResult result) {
                // Shows the JS alert natively and confirms the JsResult only when OK is pressed;
                // non-cancelable so the page script is always released through confirm.
                new AlertDialog.Builder(view.getContext()).setTitle(mainActivity.getString(Tools.getSring(mainActivity, "prompt"))).setMessage(message).setPositiveButton(
                    mainActivity.getString(Tools.getSring(mainActivity, "confirm")),
                    (dialog, which) -> result.confirm()).setCancelable(false).create()
                    .show();
				return true;
			}



            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {

                uploadMessageAboveL = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                intent.setType("*/*");
                safedk_Activity_startActivityForResult(mainActivity, Intent.createChooser(intent, "Image Chooser"), ON_ACT_WEB_IMG_FROM_ALBUM);
				return true;

            }
            // Same flow as onShowFileChooser, but for the single-Uri callback used by the
            // no-@Override openFileChooser overloads; results are answered in the uploadMessage
            // branch of onActivityResult.
            public void openFileChooser(ValueCallback uploadMsgs, String acceptType) {
                uploadMessage = uploadMsgs;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                intent.setType("*/*");
                safedk_Activity_startActivityForResult(mainActivity, Intent.createChooser(intent, "Image Chooser"), ON_ACT_WEB_IMG_FROM_ALBUM);
            }
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                intent.setType("*/*");
                safedk_Activity_startActivityForResult(mainActivity, Intent.createChooser(intent, "Image Chooser"), ON_ACT_WEB_IMG_FROM_ALBUM);
            }
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                intent.setType("*/*");
                safedk_Activity_startActivityForResult(mainActivity, Intent.createChooser(intent, "Image Chooser"), ON_ACT_WEB_IMG_FROM_ALBUM);
            }
			});


                // Downloads are handed to another app through an ACTION_VIEW intent, not saved by
                // this view.
                webView.setDownloadListener(new MyWebViewDownLoadListener());
                webView.clearCache(false);
                webView.clearHistory();

                // Loads the URL stored by InitInfo; this is after clearCache(false), which keeps
                // files on disk, and clearHistory.
                webView.loadUrl(strUrl);

				String userAgent = webView.getSettings().getUserAgentString();

				if (userAgent.contains("Chrome")) {
					Log.d("H5Webview","onCreate: use chrome:"+userAgent);
				} else {
					Log.e("H5Webview","onCreate: not use chrome");
				}

                // ACTION_DOWN shows the pressed image. ACTION_UP restores it and closes the child
                // window if one is open; otherwise it quits once. Cancel and outside events change
                // nothing, and returning false leaves the event to the button's own handling.
                View.OnTouchListener forwardListen=new View.OnTouchListener(){

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                    	if(needWidth > 0 && needHeight > 0)
                        	btnForward.setBackgroundResource(Tools.getDrawable(mainActivity, "close_small_web2"));
                    	else
                    		btnForward.setBackgroundResource(Tools.getDrawable(mainActivity, "ad_btn_other_1"));
                        
                    }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE)
                    {
                        if(event.getAction() == MotionEvent.ACTION_UP)
                        {
                        	if(needWidth > 0 && needHeight > 0)
                            	btnForward.setBackgroundResource(Tools.getDrawable(mainActivity, "close_small_web"));
                        	else
                        		btnForward.setBackgroundResource(Tools.getDrawable(mainActivity, "ad_btn_other_0"));
                            if(newWebView != null)
                            {
                                webView.removeView(newWebView);
                                newWebView.destroy();
                                newWebView = null;
                            }else{
	                            if(!bQuitReqIsSend)
								{
									if(!bPageIsLoaded) {
										webView.stopLoading();
									}
	                            	quitWebView();
								}
                            }
                        }
                    }
                    return false;
                }
            };
            btnForward.setOnTouchListener(forwardListen);
	}

    /**
     * Not a Dialog callback; the owner calls it. It destroys both WebViews and then dismisses.
     */
    public void onDestroy() {
        if (newWebView != null) {
            newWebView.destroy();
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
		dismiss();
    }

	/**
	 * Not a Dialog callback either; the owner calls it. It tells the page it is in the foreground
	 * by sending {"action":"GameEnterForeGround","data":"1"} through OnNativeCall.
	 */
	public void onResume()
    {
        try{
            if (mainActivity != null && mainActivity.getIntent()!= null)
            {
                if (webView != null) {
                    CommonReturn cr = new CommonReturn();
                    cr.action = "GameEnterForeGround";
                    cr.data = "1";
                    Gson gson = new Gson();
                    NativeInterface.NativeAppJS(getWebView(), "OnNativeCall", gson.toJson(cr));
                    String strProcessExtraData = mainActivity.getIntent().getDataString();

                    Log.d("H5GameWebView","H5GameWebView onResume strProcessExtraData: " + strProcessExtraData);

                    if (strProcessExtraData != null && strProcessExtraData.length() > 0 )
                    {
                    }
                }
            }
        }catch (Exception ex){
            Log.d("H5GameWebView",
                    "H5GameWebView onResume Exception:"+ex.getMessage());

        }
    }

    @Override
    public void onStop()
    {
        try{
            if (mainActivity != null && mainActivity.getIntent()!= null)
            {
				if (webView != null) {
                    CommonReturn cr = new CommonReturn();
                    cr.action = "GameEnterBackGround";
                    cr.data = "1";
                    Gson gson = new Gson();
                    NativeInterface.NativeAppJS(getWebView(), "OnNativeCall", gson.toJson(cr));
                    String strProcessExtraData = mainActivity.getIntent().getDataString();

                    Log.d("H5GameWebView","H5GameWebView onStop ");


                }
            }
        }catch (Exception ex){
            Log.d("H5GameWebView",
                    "H5GameWebView onStop Exception:"+ex.getMessage());

        }
    }
        
	/**
	 * Looks the button up again, so the view is found even if btnForward was never set.
	 * m_bLoadComplete is also set, so the back key then goes to the page.
	 */
	public void HideCloseBtn(){
		m_bLoadComplete = true;
		btnForward = (Button) findViewById(Tools.getID(mainActivity, "btnForward"));
		if (btnForward != null)
		{
			btnForward.setVisibility(View.GONE);
		}
	}
	private ValueCallback<Uri> uploadMessage;
	private ValueCallback<Uri[]> uploadMessageAboveL;
	ValueCallback<Uri> mUploadMessage =null;

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.d("MyWebView","MyWebView onActivityResult requestCode = " + requestCode + "data =" + intent);
		if (requestCode != ON_ACT_WEB_IMG_FROM_ALBUM
				|| (uploadMessage == null && uploadMessageAboveL == null)) {
			return;
		}
		// A cancelled pick or missing data gives a null result.
		Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
		if (uploadMessageAboveL != null) {

			onActivityResultAboveL(requestCode, resultCode, intent);

		}else if (uploadMessage != null) {
			if (intent == null) {
				uploadMessage.onReceiveValue(null);
			} else {
				String path = "file://"+getRealPathFromUri(mainActivity, result);
				Uri uri = Uri.parse(path);
				Log.d("MyWebView","MyWebView onActivityResult uri = "+ uri + " sourcePath = " + path);
				uploadMessage.onReceiveValue(uri);
				uploadMessage = null;
			}
		}else{
			uploadMessage.onReceiveValue(null);
		}
	}
	
	/**
	 * When the chooser returns several items, ClipData fills the array, but a non-null data string
	 * replaces it with that one Uri. If the result is not OK, null is passed.
	 */
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
		if (requestCode != ON_ACT_WEB_IMG_FROM_ALBUM || uploadMessageAboveL == null) {
			return;
		}
		if (data == null) {
			uploadMessageAboveL.onReceiveValue(null);
			return;
		}
		Log.d("MyWebView","MyWebView onActivityResultAboveL onActivityResultAboveL = "+ requestCode);
		Uri[] results = null;
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String dataString = data.getDataString();
				ClipData clipData = data.getClipData();
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				if (dataString != null)
					results = new Uri[]{Uri.parse(dataString)};
			}
		}
		uploadMessageAboveL.onReceiveValue(results);
		// Cleared after use because a WebView file callback may be answered only once.
		uploadMessageAboveL = null;
	}
    
    
public static String getRealPathFromUri(Context context, Uri uri) {
	return getRealPathFromUri_AboveApi19(context, uri);
}

/**
 * Takes the part after ':' in a document id such as "image:42" and looks that _ID up in the
 * external images table, returning its DATA column or null when no row matches.
 */
private static String getRealPathFromUri_AboveApi19(Context context, Uri uri) {
	Log.d("MyWebView","getRealPathFromUri_AboveApi19 uri =" + uri);
	String filePath = null;
	String wholeID = DocumentsContract.getDocumentId(uri);

	// 使用':'分割
	String id = wholeID.split(":")[1];

	String[] projection = { MediaStore.Images.Media.DATA };
	String selection = MediaStore.Images.Media._ID + "=?";
	String[] selectionArgs = { id };

	Cursor cursor = context.getContentResolver().query(
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

	int columnIndex = cursor.getColumnIndex(projection[0]);

	if (cursor.moveToFirst()) {
		filePath = cursor.getString(columnIndex);
	}
	cursor.close();
	return filePath;
}

private static String getRealPathFromUri_Api11To18(Context context, Uri contentUri)
       {
                String[] proj = {MediaStore.Images.Media.DATA};
                String result = null;
		Log.d("MyWebView","getRealPathFromUri 0");
		Log.d("MyWebView","getRealPathFromUri 1");
                CursorLoader cursorLoader = new CursorLoader(context, contentUri, proj, null, null, null);
		Log.d("MyWebView","getRealPathFromUri 2");
                Cursor cursor = cursorLoader.loadInBackground();
		Log.d("MyWebView","getRealPathFromUri 3");
                if(cursor != null){
                        cursor.moveToFirst();
			Log.d("MyWebView","getRealPathFromUri 4");
                        result = cursor.getString(cursor.getColumnIndex(proj[0]));
			Log.d("MyWebView","getRealPathFromUri 5");
                        cursor.close();
			Log.d("MyWebView","getRealPathFromUri 6");
                        }
                return result;
        }
        private static String getRealPathFromUri_BelowApi11(Context context, Uri contentUri) {
                String[] proj = { MediaStore.Images.Media.DATA };
                String result = null;
                Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                if(cursor != null){
                        cursor.moveToFirst();
                        result = cursor.getString(cursor.getColumnIndex(proj[0]));
                        cursor.close(); } return result;
                }
				
	/**
	 * The back key closes the child window first, then goes back in history. In full screen with
	 * "NoClose" in the title it does nothing; before HideCloseBtn it quits, and afterwards it
	 * sends an "OnkeyBack" event with the key code to the page. The key is always consumed without
	 * calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(newWebView != null)
			{
				webView.removeView(newWebView);
				newWebView.destroy();
				newWebView = null;
				return false;
			}
 			if(webView.canGoBack())
			{
				webView.goBack();
				return false;
			}
			if(fullScreen&&strTitle.indexOf("NoClose")!=-1)
			{
				return false;
			}
			if(!m_bLoadComplete) {
				quitWebView();
			}
			else
			{
				CommonReturn cr = new CommonReturn();
				cr.action = "OnkeyBack";
				cr.data = String.valueOf(keyCode);
				Gson gson = new Gson();
				NativeInterface.NativeAppJS(getWebView(), "OnNativeCall", gson.toJson(cr));
			}
			return false;//禁止返回键
		}
	
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		Log.d("MyWebView","onWindowFocusChanged() hasFocus="+hasFocus);
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus){
			hideBottomMenuWithWindow(getWindow());
		}
	}

	/**
	 * On Android P and later, content is allowed into the display cutout along the short edges;
	 * sticky immersive flags then hide the status and navigation bars.
	 */
	private void hideBottomMenuWithWindow(Window window) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(lp);
		}
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	/**
	 * Only marks the quit and posts H5Game_QUIT_MSG to H5AndroidApi's handler; closing the dialog
	 * is left to whoever handles that message.
	 */
	private void quitWebView(){
		bQuitReqIsSend = true;
		//发送h5主动退出消息
		Message msg = new Message();
		msg.what = H5Game_QUIT_MSG;
		H5AndroidApi.h5HandlerMsg.sendMessage(msg);
	}

	// 未发送退出请求且无法后退时退出h5
	public void startFunction()
	{
		Log.d("MyWebView","startFunction");
		if(!bQuitReqIsSend && !webView.canGoBack()) {
			quitWebView();
		}

	}
	
	/**
	 * The catch order matters: ActivityNotFoundException, when no app can open the link, is logged
	 * before the general handler.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype,
									long contentLength) {
			try {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				safedk_Activity_startActivity(mainActivity, intent);
			}catch (ActivityNotFoundException acE)
			{
				Log.d("MyWebView",
						"MyWebViewDownLoadListener onDownloadStart Exception:"+acE.getMessage());
			}catch (Exception e)
			{
				Log.d("MyWebView",
						"MyWebViewDownLoadListener onDownloadStart Exception:"+e.getMessage());
			}

		}
	}

    /**
     * These three wrappers log a trace line through Logger, return without action for a null
     * intent, and otherwise start the activity unchanged.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
	if (intent == null) {
		return;
	}
	activity.startActivity(intent);
}

public static void safedk_Context_startActivity(Context context, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
	if (intent == null) {
		return;
	}
	context.startActivity(intent);
}

public static void safedk_Activity_startActivityForResult(Activity activity, Intent intent, int requestCode) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
	if (intent == null) {
		return;
	}
	activity.startActivityForResult(intent, requestCode);
}

}
