/*
 * Robolectric tests that drive AndroidBaseApi, DeviceInfoApi, MyWebView, the dialogs and Tools on
 * a live activity. They check effects through shadows, or through a listener that turns each
 * callback into a short tag in got. Work posted to the main looper runs only when idle() is
 * called, so any step that posts must be followed by it before asserting. setUp builds a fresh
 * activity, re-registers the listener, closes any web view still open, and resets the static id
 * caches so tests do not leak into one another.
 */
package com.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlanor.CustomProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The base services (JOBS.md, B) after AndroidBaseApi.onCreate, with a listener that records. */
@RunWith(RobolectricTestRunner.class)
public class BaseServicesTest {
    /**
     * Each callback appends one tag. Tests compare got.toString(), such as "[param:codapayClose,
     * close]", so both the order and the count of callbacks are checked.
     */
    final List<String> got = new ArrayList<>();
    /**
     * Returned by IsCallBack; setScreenOrientation shows that when this is true, the requested
     * orientation is reported to the listener instead of being applied.
     */
    boolean callBack;
    Activity act;

    final AndroidBaseApi.IAndroidListener rec = new AndroidBaseApi.IAndroidListener() {
        public void SendWebClose(String in) { got.add("close"); }
        public boolean IsCallBack() { return callBack; }
        public void SendOrientation(String in) { got.add("orient:" + in); }
        public void SendGameShareSucc(String in) { got.add("shareOk:" + in); }
        public void SendGameShareFail(String in) { got.add("shareFail"); }
        public void SendWebParam(String in) { got.add("param:" + in); }
        public void SendAlertDialog(String in) { got.add("alert:" + in); }
        public void SendCommonDialog(String in) { got.add("common:" + in); }
    };

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the activity is resumed before AndroidBaseApi
        // sees it.
        act = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidBaseApi.onCreate(null, act, Activity.class);
        AndroidBaseApi.SetAndroidListener(rec);
        AndroidBaseApi.handlerMsg.sendEmptyMessage(MyWebView.WEB_VIEW_QUIT_MSG); // a web view left open
        idle();
        // The quit message runs on idle and its report is cleared, so no test counts a close from
        // an earlier one.
        got.clear();
        // These statics persist between tests in the same JVM; clearing them makes each id lookup
        // start again from the current ANDROID_ID, MAC and GAID.
        AndroidBaseApi.strAndroidID = null;
        AndroidBaseApi.strNetworkMac = null;
        DeviceInfoApi.strGAID = "";
    }

    /**
     * Runs every task queued on the main looper; needed after any call whose effect is posted to
     * the UI thread.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    void setAndroidId(String id) {
        Settings.Secure.putString(act.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    @Test
    public void deviceFacts() {
        setAndroidId("a1b2c3d4e5");
        assertEquals("a1b2c3d4e5", AndroidBaseApi.GetAndroidID());
        assertEquals("com.neptune.unityandroidcoreplugin", AndroidBaseApi.GetSelfPackageName());
        assertEquals("1.0", AndroidBaseApi.GetSelfAppVersion());
        assertEquals(1, AndroidBaseApi.GetSelfAppVersionCode());
        assertEquals("en_US", AndroidBaseApi.GetSysLanguageName());
        assertEquals("US", AndroidBaseApi.GetCountryName());
        assertEquals("1", AndroidBaseApi.GetScreenOrientation());
        assertEquals(1, AndroidBaseApi.GetPrivacyState(3)); // no light sensor
        // The supported-language list must contain the default locale en_US as a whole word inside
        // brackets.
        assertTrue(DeviceInfoApi.GetDeviceSupportLanguage().matches("\\[.*\\ben_US\\b.*\\]"));
        // A 32-character lower-case hex id, the shape of an MD5 hex digest.
        assertTrue(DeviceInfoApi.GetClientID().matches("[0-9a-f]{32}"));
        BatteryManager bm = (BatteryManager) act.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(bm).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        shadowOf(bm).setIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("80", DeviceInfoApi.GetBatteryLevel());
        assertEquals("1", DeviceInfoApi.GetBatteryCharging());
        shadowOf(bm).setIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        DeviceInfoApi.GetBatteryLevel();
        assertEquals("0", DeviceInfoApi.GetBatteryCharging());
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", DeviceInfoApi.GetNetStatusName());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("NO NETWORK", DeviceInfoApi.GetNetStatusName());
    }

    @Test
    public void languageTypeByLocale() {
        // Each row is language, country, expected type. Chinese gives 5 for CN and SG and 3 for TW
        // and HK, while "zh" with no country falls back to 0, as en_US does.
        String[][] cases = {{"ms", "MY", "1"}, {"vi", "VN", "2"}, {"zh", "CN", "5"}, {"zh", "SG", "5"},
                {"zh", "TW", "3"}, {"zh", "HK", "3"}, {"th", "TH", "6"}, {"en", "US", "0"}, {"zh", "", "0"}};
        // The default locale is JVM-wide state, so finally restores it even when an assertion
        // fails.
        Locale old = Locale.getDefault();
        try {
            for (String[] c : cases) {
                Locale.setDefault(new Locale(c[0], c[1]));
                assertEquals(c[0] + "_" + c[1], c[2], "" + AndroidBaseApi.GetSysLanguageType());
            }
        } finally {
            Locale.setDefault(old);
        }
    }

    @Test
    public void macAddressFallbackOrderAndStoredValue() {
        // The steps show the lookup order. A value stored in the app's preferences comes first,
        // then the network MAC, then the GAID, then ANDROID_ID. A freshly found value is stored
        // under "MAC".
        setAndroidId("android-id-1");
        assertEquals("android-id-1", AndroidBaseApi.GetMacAddress());
        DeviceInfoApi.strGAID = "gaid-1";
        assertEquals("android-id-1", AndroidBaseApi.GetMacAddress()); // stored value wins
        // Clearing the preferences removes the stored value, so the next lookup falls through to
        // the GAID.
        act.getSharedPreferences(act.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals("gaid-1", AndroidBaseApi.GetMacAddress());
        act.getSharedPreferences(act.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
        AndroidBaseApi.strNetworkMac = "0A:1B:2C:3D:4E:5F"; // what a p2p0 interface gave
        assertEquals("0A:1B:2C:3D:4E:5F", AndroidBaseApi.GetMacAddress());
        assertEquals("0A:1B:2C:3D:4E:5F", act.getSharedPreferences(act.getPackageName(), Context.MODE_PRIVATE).getString("MAC", null));
    }

    @Test
    public void ixlanorDeviceIdOrder() {
        setAndroidId("android-id-2");
        DeviceInfoApi.strGAID = "gaid-2";
        // GAID beats ANDROID_ID, and an empty GAID counts as absent.
        assertEquals("gaid-2", DeviceInfoApi.GetIxlanorDeviceID());
        DeviceInfoApi.strGAID = "";
        assertEquals("android-id-2", DeviceInfoApi.GetIxlanorDeviceID());
        setAndroidId("ab"); // too short: the generated id
        assertTrue(DeviceInfoApi.GetIxlanorDeviceID().matches("[0-9a-f]{32}"));
    }

    @Test
    public void paths() {
        assertTrue(AndroidBaseApi.GetSDResPath().endsWith("-cache/"));
        assertTrue(AndroidBaseApi.GetExternalPath().endsWith("-cache/"));
        AndroidBaseApi.SetSDResPath("/sdcard/res/");
        assertEquals("/sdcard/res/", AndroidBaseApi.GetSDResPath());
        // An empty path restores the "-cache/" default instead of being kept as an empty value.
        AndroidBaseApi.SetSDResPath("");
        assertTrue(AndroidBaseApi.GetSDResPath().endsWith("-cache/"));
        assertTrue(AndroidBaseApi.GetCocos2dxWritablePath().endsWith("/files"));
        assertTrue(AndroidBaseApi.GetCocos2dxSDResPath().length() > 0);
    }

    @Test
    public void setScreenOrientation() {
        AndroidBaseApi.SetScreenOrientation("0");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
        AndroidBaseApi.SetScreenOrientation("1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
        callBack = true;
        // With IsCallBack true, the request is only reported, so the activity stays portrait and
        // got holds the requested "0".
        AndroidBaseApi.SetScreenOrientation("0");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
        assertEquals("[orient:0]", got.toString());
    }

    /**
     * Opens a portrait page ("1"), then idles so queued UI work runs before the newest dialog is
     * fetched.
     */
    MyWebView openWebView(String title) {
        AndroidBaseApi.OpenWebView("https://pay.example/", title, "1");
        idle();
        return (MyWebView) ShadowDialog.getLatestDialog();
    }

    /**
     * The back key goes through the dialog's own onKeyDown, as a real press would; idle then runs
     * any close it queued.
     */
    static void back(MyWebView d) {
        d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void webViewRechargeFlow() throws Exception {
        // The title "IAP#Pay" makes this a recharge page. Quitting it shows the cancel prompt
        // first and reports codapayClose or codapayComplete.
        MyWebView d = openWebView("IAP#Pay");
        assertTrue(d.isShowing());
        WebView page = d.findViewById(Tools.getID(act, "webView"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        // A final copy, so the lambda can capture it while d is reassigned further down.
        MyWebView asked = d;
        Thread bridge = new Thread(() -> asked.CallbackByJS("", "true")); // the page asks to quit, on the JavaBridge thread
        bridge.start();
        // join waits for the bridge call; idle then runs what it posted to the main thread, which
        // is where the prompt appears.
        bridge.join();
        idle();
        assertEquals(act.getString(Tools.getSring(act, "iap_cancel_prompt")), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Declining keeps the page open, so the back press below asks again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        back(d); // before completion: asks first
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(act.getString(Tools.getSring(act, "iap_cancel_prompt")), shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming reports the close parameter first, then the web view's own close.
        assertEquals("[param:codapayClose, close]", got.toString());
        got.clear();
        d = openWebView("IAP#Pay");
        WebView wv = d.findViewById(Tools.getID(act, "webView"));
        // Finishing the completion URL marks the payment done, so the next back press closes with
        // no prompt and reports codapayComplete.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "https://pay.example/airtime/complete");
        back(d);
        assertEquals("[param:codapayComplete, close]", got.toString());
        assertFalse(d.isShowing());
    }

    @Test
    public void webViewStyleAndTitleBarFollowEachPage() {
        ReflectionHelpers.setStaticField(MyWebView.class, "mainActivity", null); // no web view made yet
        WebViewDlgMsg.ShowWebViewDlg(act, "Pop", "https://pay.example/", "", "600", "400");
        idle();
        MyWebView d = (MyWebView) ShadowDialog.getLatestDialog();
        assertTrue(d.getWindow().isFloating()); // the sized page is a small dialog
        back(d);
        d = openWebView("Full Screen");
        assertFalse(d.getWindow().isFloating());
        // Height 0 is how a plain full-screen page hides its title bar. Each page opened later
        // re-applies its own style, as the next check shows.
        assertEquals(0, d.findViewById(Tools.getID(act, "webViewRelativeLayout")).getLayoutParams().height);
        back(d);
        d = openWebView("IAP#Pay"); // a recharge page shows its title bar again
        assertTrue(d.findViewById(Tools.getID(act, "webViewRelativeLayout")).getLayoutParams().height > 0);
    }

    @Test
    public void webViewAlertAndDeadRenderer() {
        MyWebView d = openWebView("Page");
        WebView page = d.findViewById(Tools.getID(act, "webView"));
        // A one-element array lets the lambda record that the handler confirmed the JsResult.
        boolean[] confirmed = {false};
        assertTrue(shadowOf(page).getWebChromeClient().onJsAlert(page, "https://pay.example/", "hi",
                new JsResult(r -> confirmed[0] = true))); // handled here: no second, default alert
        assertTrue(confirmed[0]);
        idle();
        assertEquals("hi", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Returning true claims the renderer crash. The page must then be destroyed, the dialog
        // closed, and only a plain close reported.
        assertTrue(shadowOf(page).getWebViewClient().onRenderProcessGone(page, null));
        idle();
        assertTrue(shadowOf(page).wasDestroyCalled());
        assertFalse(d.isShowing());
        assertEquals("[close]", got.toString());
    }

    @Test
    public void webViewFileChooser() {
        MyWebView d = openWebView("Upload");
        WebView wv = d.findViewById(Tools.getID(act, "webView"));
        final Uri[][] chosen = new Uri[1][];
        // The callback stores the chosen URIs; null is passed for the chooser parameters.
        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, v -> chosen[0] = v, null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(act).getNextStartedActivityForResult().intent.getAction());
        // Delivered with the request code this test relies on for the chooser; the content URI
        // must reach the callback as its only element.
        AndroidBaseApi.onActivityResult(20190718, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        assertEquals("content://media/7", chosen[0][0].toString());
        back(d);
        assertEquals("[close]", got.toString());
    }

    @Test
    public void webViewSwitchesOrientationFirst() throws Exception {
        // The orientation request happens at once, before any page exists. The page opens only
        // later, so the loop polls up to 40 times at 50 ms, about two seconds, idling on each
        // pass.
        AndroidBaseApi.OpenWebView("https://game.example/land", "Land", "0");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land"); // the device turns
        for (int i = 0; i < 40 && !(ShadowDialog.getLatestDialog() instanceof MyWebView); i++) {
            Thread.sleep(50);
            idle();
        }
        MyWebView d = (MyWebView) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        back(d); // closing turns back to the old orientation
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
        assertEquals("[close]", got.toString());
    }

    /**
     * A fresh intent carries the URL as data and onResume reads it, as when the app returns from
     * an outside payment page.
     */
    void resumeWith(String data) {
        act.setIntent(new Intent().setData(data == null ? null : Uri.parse(data)));
        AndroidBaseApi.onResume();
        idle();
    }

    @Test
    public void resultScheme() {
        openWebView("IAP#Pay");
        resumeWith("ipa-result-scheme://pay?result=2"); // while recharging: completes and closes
        assertEquals("[param:codapayComplete, close]", got.toString());
        got.clear();
        resumeWith("ipa-result-scheme://pay?result=1"); // no web view: other codes are kept
        assertEquals("ipa-result-scheme://pay?result=1", act.getIntent().getDataString());
        // A different scheme, a missing result parameter or a non-numeric result are all ignored,
        // with no callback.
        resumeWith("other-scheme://pay?result=2");
        resumeWith("ipa-result-scheme://pay?a=1&b=2");
        resumeWith("ipa-result-scheme://pay?result=x");
        assertEquals("[]", got.toString());
        // A code parameter of 2 also reports completion, with no close since no page is open, and
        // clears the intent data so a later resume does not report it again.
        resumeWith("ipa-result-scheme://pay?code=2");
        assertNull(act.getIntent().getData());
        assertEquals("[param:codapayComplete]", got.toString());
    }

    @Test
    public void openBrowser() {
        // An ordinary URL goes to the browser package; a store URL is instead aimed at the store
        // app's package.
        AndroidBaseApi.OpenBrowser("https://example.com/a");
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals("com.android.browser", i.getComponent().getPackageName());
        assertEquals("https://example.com/a", i.getDataString());
        AndroidBaseApi.OpenBrowser("https://play.google.com/store/apps/details?id=x");
        assertEquals("com.android.vending", shadowOf(act).getNextStartedActivity().getPackage());
    }

    @Test
    public void showToast() {
        // The third argument, 48, comes back as the toast's gravity.
        AndroidBaseApi.ShowToast("hello", 0, 48, 0, 10);
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(48, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void showAlertDialog() {
        AndroidBaseApi.ShowAlertDialog("t", "m", "OK", "Cancel");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The literal text "null" as the confirm label hides the positive button, leaving only
        // cancel.
        AndroidBaseApi.ShowAlertDialog("t", "m", "null", "Cancel");
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(a.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
        a.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("[alert:alertDialogSVConfirm, alert:alertDialogSVCancel]", got.toString());
    }

    @Test
    public void showCommonDialog() {
        // "a|b" makes two buttons after the message view, so child 2 is "b" with index 1, reported
        // as "5,1": function id, then index.
        AndroidBaseApi.ShowCommonDialog(5, "msg", "a|b");
        idle();
        CommonDialog d = (CommonDialog) ShadowDialog.getLatestDialog();
        ViewGroup layout = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("b", ((TextView) layout.getChildAt(2)).getText().toString());
        layout.getChildAt(2).performClick();
        assertEquals("[common:5,1]", got.toString());
        assertFalse(d.isShowing());
    }

    @Test
    public void commonDialogWithoutButtonsClosesOnBack() {
        // With empty button data there is no button, so the back key is the only way out and must
        // close the dialog.
        AndroidBaseApi.ShowCommonDialog(7, "msg", "");
        idle();
        CommonDialog d = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.onBackPressed();
        assertFalse(d.isShowing());
    }

    @Test
    public void gameExit() {
        AndroidBaseApi.GameExit("");
        idle();
        assertTrue(act.isFinishing());
    }

    @Test
    public void gameShare() {
        // Type 3 starts a share intent aimed at a set package and reports success with the type.
        // With checkActivities on, no activity matches, so type 4 reports a failure.
        AndroidBaseApi.GameShare(3, "https://game.example/s");
        assertEquals("com.whatsapp", shadowOf(act).getNextStartedActivity().getPackage());
        shadowOf(act.getApplication()).checkActivities(true); // no app handles a share
        AndroidBaseApi.GameShare(4, "https://game.example/s");
        assertEquals("[shareOk:3, shareFail]", got.toString());
    }

    @Test
    public void vibrate() {
        AndroidBaseApi.Vibrate(200);
        assertEquals(200, shadowOf((Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void notificationOnceADayPerChannel() {
        NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        AndroidBaseApi.SendNotification(1, "daily", "Daily", "Title", "Text");
        // A second notification on the same channel on the same day is dropped, while a different
        // channel still posts.
        AndroidBaseApi.SendNotification(2, "daily", "Daily", "Title", "Text");
        assertEquals("Title", shadowOf(nm).getNotification(1).extras.getString("android.title"));
        assertNull(shadowOf(nm).getNotification(2));
        AndroidBaseApi.SendNotification(3, "event", "Event", "T", "X"); // another channel
        assertEquals(2, shadowOf(nm).size());
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The last day and channel are kept in preferences. Backdating the day lets "daily" post
        // again, and that post stores today's date.
        act.getSharedPreferences(act.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("LAST_LOGIN_DATE", "20000101").putString("CHANNEL_ID", "daily").commit();
        AndroidBaseApi.SendNotification(4, "daily", "Daily", "T", "X"); // a new day
        assertEquals(3, shadowOf(nm).size());
        assertEquals(today, act.getSharedPreferences(act.getPackageName(), Context.MODE_PRIVATE).getString("LAST_LOGIN_DATE", null));
    }

    @Test
    public void copyTextToClipboard() throws Exception {
        ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        AndroidBaseApi.CopyTextToSysClipBoard("copied text");
        // The clip may appear later, so the test polls for up to about two seconds.
        for (int i = 0; i < 40 && !cm.hasPrimaryClip(); i++) Thread.sleep(50);
        assertEquals("copied text", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void openActivity() {
        AndroidBaseApi.OpenActivity("android.app.Activity", "login-data");
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals("android.app.Activity", i.getComponent().getClassName());
        assertEquals("login-data", i.getStringExtra("UNITY_DATA"));
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, i.getFlags());
        // An unknown class name starts nothing, and no exception reaches the caller.
        AndroidBaseApi.OpenActivity("no.such.Activity", "x");
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void progressDialog() {
        CustomProgressDialog hor = new CustomProgressDialog(act, 1) {};
        hor.show();
        // 512 of 2048 bytes gives "512B/2.00KB", "25%" and a bar at 25.
        hor.setProgress(512, 2048);
        assertEquals("512B/2.00KB", ((TextView) hor.findViewById(Tools.getID(act, "tv_dialog_progress_percent"))).getText().toString());
        assertEquals("25%", ((TextView) hor.findViewById(Tools.getID(act, "tv_dialog_progress_number"))).getText().toString());
        assertEquals(25, ((ProgressBar) hor.findViewById(Tools.getID(act, "pb_dialog_progress"))).getProgress());
        // Units switch at 1024: 1023 stays in bytes, 1024 is 1.00KB, 5632 KB is 5.50MB, and 3
        // shifted left by 30 is 3.00GB, with two decimals above bytes.
        assertEquals("1023B 1.00KB 5.50MB 3.00GB", hor.formatFileSize(1023L) + " " + hor.formatFileSize(1024L) + " "
                + hor.formatFileSize(5632L * 1024) + " " + hor.formatFileSize(3L << 30));
        CustomProgressDialog circle = new CustomProgressDialog(act) {};
        circle.show();
        // The one-argument dialog takes progress calls without closing and cannot be cancelled.
        circle.setProgress(1, 2);
        assertTrue(circle.isShowing());
        assertFalse(shadowOf(circle).isCancelable());
    }

    @Test
    public void toolsHexAndMd5() throws Exception {
        // Output is upper case, two digits per byte, and the byte 0xA0 is read as unsigned.
        assertEquals("1FA0", Tools.GetHexString(new byte[]{0x1F, (byte) 0xA0}));
        String text = "Héllo, 世界";
        // A round trip through UTF-8 hex restores non-ASCII text.
        assertEquals(text, Tools.GetStringWithHexString(Tools.GetHexString(text.getBytes("UTF-8"))));
        // An odd trailing digit is ignored, so "414" decodes as one byte.
        assertEquals("A", Tools.GetStringWithHexString("414"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Tools.MD5("abc"));
        // EncodeHex gives lower-case digits, unlike GetHexString.
        assertEquals("ff00", new String(Tools.EncodeHex(new byte[]{(byte) 0xFF, 0})));
    }

    @Test
    public void emulatorDetectRule() {
        // Each pair names one Build field and a value that alone should flag an emulator. reset
        // before each pair stops an earlier value from causing the match.
        String[][] emulators = {{"fingerprint", "generic/sdk/x"}, {"fingerprint", "unknown"}, {"model", "google_sdk"},
                {"model", "Android SDK built for x86"}, {"model", "Emulator"}, {"product", "sdk_gphone64"},
                {"product", "emulator64"}, {"hardware", "goldfish"}, {"hardware", "ranchu"}, {"manufacturer", "Genymotion"}};
        // The default Robolectric build must not look like an emulator.
        assertEquals(0, EmulatorDetectHelper.getInstance().detectEmulator());
        for (String[] e : emulators) {
            ShadowBuild.reset();
            if (e[0].equals("fingerprint")) ShadowBuild.setFingerprint(e[1]);
            if (e[0].equals("model")) ShadowBuild.setModel(e[1]);
            if (e[0].equals("product")) ShadowBuild.setProduct(e[1]);
            if (e[0].equals("hardware")) ShadowBuild.setHardware(e[1]);
            if (e[0].equals("manufacturer")) ShadowBuild.setManufacturer(e[1]);
            assertEquals(e[1], "1", DeviceInfoApi.GetEmulatorDetect());
        }
        ShadowBuild.reset();
        // With every other field reset, a plain device model matches none of the rules.
        ShadowBuild.setModel("Pixel 8");
        assertEquals("0", DeviceInfoApi.GetEmulatorDetect());
    }
}
