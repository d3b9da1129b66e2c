/*
 * Drives the launcher activity under Robolectric and checks each job by the exact native callbacks
 * it produces, read as messages under the Cocos2dxNative log tag. Every test begins from
 * startLauncher, which prepares shared static state, builds and resumes the launcher, drains the
 * main looper and sets aside the lines logged during launch. After that a test calls an API, idles
 * the looper where work is posted, and compares take(), which yields only the lines logged since
 * its previous call, with an exact ordered list. The helpers read or replace private static fields
 * by reflection, replay a finished activity's result to the launcher, and click dialog views found
 * by their text.
 */
package com.valtatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.vending.billing.BillingHelper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxRewardedAdListener;
import com.appsflyer.AppsFlyerLib;
import com.base.AndroidBaseApi;
import com.base.DeviceInfoApi;
import com.base.MyWebView;
import com.base.Tools;
import com.facebook.AccessToken;
import com.facebook.internal.NativeProtocol;
import com.facebook.login.LoginClient;
import com.galrera.H5GameWebView;
import com.galrera.NativeInterface;
import com.galrera.ValtatecH5BaseActivity;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.pelranor.common.AndroidApi;
import com.pelranor.common.FacebookApi;
import com.pelranor.common.InAppPurchasesApi;
import com.taltaria.InAppPurchasesBaseApi;
import com.taltaria.InAppPurchasesDialog;
import com.unity3d.player.CommonApi;
import com.unity3d.player.UnityPlayer;

import org.cocos2dx.lib.ExScreenAdapt;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Cocos2d-x app's jobs (JOBS.md, C1-C13), each from the launcher's start; results read from the native log. */
@RunWith(RobolectricTestRunner.class)
public class CocosJobsTest {
    /**
     * The activity every API call acts on; results of activities started for result are replayed
     * into it through its shadow.
     */
    private ValtatecAndroidActivity launcher;
    /**
     * Native lines logged while the launcher was created and resumed; only c8 checks them, and the
     * other tests ignore them.
     */
    private List<String> launchLines;
    /**
     * How many Cocos2dxNative log items take() has already handed out; JUnit builds a new test
     * instance per test, so it starts at 0 each time.
     */
    private int seen;

    @Before
    public void startLauncher() {
        // Granted before the activity is built, so the launcher starts with network permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Sets the static SD resource path before each launch, so a test does not start from a
        // path an earlier test left behind.
        AndroidBaseApi.SetSDResPath("");
        FacebookApi.OnDestroy(); // a share dialog left from an earlier launcher is not reused
        // setup() drives create, start, resume and the window becoming visible, so the launch-time
        // native calls are logged here.
        launcher = Robolectric.buildActivity(ValtatecAndroidActivity.class).setup().get();
        // Runs work the launch posted to the main looper, so its lines land in launchLines rather
        // than in a test's first take().
        idle();
        // Moves seen past the launch lines, so each test's take() returns only what its own calls
        // logged.
        launchLines = take();
    }

    private static void idle() {
        // Runs every task queued on the main looper up to now; tests call it after any API that
        // posts its work instead of doing it at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The native calls logged since the last take. */
    private List<String> take() {
        // The whole tag log is re-read on each call and cut at seen; for example, with seen at 3
        // and 5 items now logged, items 3 and 4 are returned and seen becomes 5.
        List<String> all = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxNative")) all.add(item.msg);
        // If the log held fewer items than seen, subList would throw, so the log must not be
        // cleared between calls within a test.
        List<String> fresh = new ArrayList<>(all.subList(seen, all.size()));
        seen = all.size();
        return fresh;
    }

    private static List<String> list(String... lines) {
        // Arrays.asList gives a fixed-size list; assertEquals against the ArrayList from take()
        // compares elements in order.
        return Arrays.asList(lines);
    }

    private void handBack(Intent request, Activity finished) {
        // Delivers the result code and data the finished activity set to the launcher's
        // onActivityResult for the given request, as the system would after that activity closes.
        shadowOf(launcher).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static Object field(Class<?> cls, Object owner, String name) throws Exception {
        // Looks only at fields declared by cls itself, not inherited ones; owner is null for a
        // static field.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        // A null owner means the field must be static.
        f.set(null, value);
    }

    private static void clickText(Dialog dialog, String text) {
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT collects views whose text contains the given text, ignoring case,
        // so the text must pick out the wanted view first.
        dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws if no view matched; the click goes to the first match only.
        views.get(0).performClick();
        // Lets work the click handler posted run before the caller checks the result.
        idle();
    }

    @Test
    public void c1_unityActivityHandsItsDataBackToNative() {
        // The class name picks the activity to start; the JSON travels unchanged as the UNITY_DATA
        // extra.
        ValtatecApi.OpenActivity("android.app.Activity", "{\"uid\":5}");
        IntentForResult asked = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(ValtatecAndroidActivity.START_UNITY_ACTIVITY, asked.requestCode);
        assertEquals("{\"uid\":5}", asked.intent.getStringExtra("UNITY_DATA"));

        // Builds the activity the launcher asked for from the recorded intent, so it sees the same
        // extras.
        Activity unity = Robolectric.buildActivity(Activity.class, asked.intent).setup().get();
        // The test expects CommonApi to finish this activity, so it is made the current Unity
        // activity before the call.
        UnityPlayer.currentActivity = unity;
        CommonApi.OpenActivity("com.valtatec.ValtatecAndroidActivity", "back-7");
        // Naming the launcher's class is expected to finish the Unity activity with back-7 as its
        // result, which handBack then delivers.
        assertTrue(unity.isFinishing());
        handBack(asked.intent, unity);
        assertEquals(list("nativeUnityBackCocosData(back-7)"), take());
    }

    @Test
    public void launcherResultsOnlyForKnownClassesAndOk() {
        // An unknown class name starts nothing at all.
        ValtatecApi.OpenActivity("com.example.NoSuchActivity", "x");
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());

        ValtatecApi.OpenActivity("android.app.Activity", "x");
        Intent asked = shadowOf(launcher).getNextStartedActivityForResult().intent;
        // A cancelled result sends nothing; only the RESULT_OK with no extra reaches native, with
        // empty data.
        shadowOf(launcher).receiveResult(asked, Activity.RESULT_CANCELED, null);
        shadowOf(launcher).receiveResult(asked, Activity.RESULT_OK, new Intent());
        assertEquals(list("nativeUnityBackCocosData()"), take());
    }

    @Test
    public void c2_h5GameQuitDataComesBackToNative() {
        // The third argument is passed through as the H5_NeedPortrail extra; the JSON argument is
        // not checked here.
        ValtatecApi.OpenH5Game("https://game.example/index.html", "{\"iGameID\":7,\"iLaguageType\":2}", "1");
        IntentForResult asked = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(ValtatecAndroidActivity.START_H5Game_ACTIVITY, asked.requestCode);
        assertEquals("https://game.example/index.html", asked.intent.getStringExtra("H5_URL"));
        assertEquals("1", asked.intent.getStringExtra("H5_NeedPortrail"));

        Activity h5 = Robolectric.buildActivity(ValtatecH5BaseActivity.class, asked.intent).setup().get();
        idle();
        // The H5 activity shows the game as an H5GameWebView dialog, the latest one shown after
        // idle.
        WebView page = ((H5GameWebView) ShadowDialog.getLatestDialog()).getWebView();
        // The page's JavaScript reaches Java through the interface registered as AndroidNative.
        NativeInterface bridge = (NativeInterface) shadowOf(page).getJavascriptInterface("AndroidNative");
        // A QuitGame action is expected to finish the H5 activity with its data string as the
        // result passed back to native.
        bridge.execute("{\"action\":\"QuitGame\",\"data\":\"quit-key-3\"}");
        idle();
        assertTrue(h5.isFinishing());
        handBack(asked.intent, h5);
        assertEquals(list("nativeH5BackCocosData(quit-key-3)"), take());
    }

    @Test
    public void c3_rewardAdNotReadyReportsMinusOne() {
        AdManage.PreloadRewardAd();
        idle();
        // No ad loads in this environment, so after preloading the ad still reports 0 for not
        // ready.
        assertEquals(0, AdManage.IsRewardAdReady());
        AdManage.PlayRewardAd();
        // Playing an ad that is not ready reports -1 with an empty ad id.
        assertEquals(list("nativeCallBackRewardAd(-1,)"), take());
    }

    @Test
    public void c3_adListenerReportsRewardedClosedEarlyAndDisplayFailed() throws Exception {
        AdManage.PreloadRewardAd();
        AdManage.PlayRewardAd();
        // Discards the -1 line from playing an ad that is not ready, leaving only the listener
        // calls below.
        take();
        // Reaches the listener AdManage registered on the AppLovin rewarded ad through that ad's
        // private fields.
        Object impl = field(com.applovin.mediation.ads.MaxRewardedAd.class, field(AdManage.class, null, "rewardedAd"), "a");
        MaxRewardedAdListener listener = (MaxRewardedAdListener) field(com.applovin.impl.mediation.ads.a.class, impl, "adListener");
        // One proxy serves as both ad and error, and every method returns ad9, so any id read from
        // it is ad9.
        Object ad = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{MaxAd.class, MaxError.class}, (p, m, a) -> "ad9");

        // Displayed, rewarded, then hidden reports 1; displayed then hidden with no reward reports
        // -2; a display failure reports -3, each with the ad id.
        listener.onAdDisplayed((MaxAd) ad);
        listener.onUserRewarded((MaxAd) ad, null);
        listener.onAdHidden((MaxAd) ad);
        listener.onAdDisplayed((MaxAd) ad);
        listener.onAdHidden((MaxAd) ad);
        listener.onAdDisplayFailed((MaxAd) ad, (MaxError) ad);
        assertEquals(list("nativeCallBackRewardAd(1,ad9)", "nativeCallBackRewardAd(-2,ad9)", "nativeCallBackRewardAd(-3,ad9)"), take());
    }

    @Test
    public void c4_failedReviewReportedOnceAndStorePageOpens() throws Exception {
        // With no review manager the flow is expected to fail and report (-1,99) exactly once.
        setStatic(ValtatecGiveMark.class, "m_reviewManager", null);
        ValtatecGiveMark.startGiveMark();
        idle();
        assertEquals(list("nativeGiveMarkDialog(-1,99)"), take());

        // The store page opens in the Play Store app for this package.
        ValtatecGiveMark.launchAppDetail();
        Intent store = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=" + launcher.getPackageName(), store.getDataString());
    }

    @Test
    public void reviewFlowSuccessReportedOnceAndOverlapBlocked() throws Exception {
        // FakeReviewManager completes the request and launch steps without showing any UI.
        setStatic(ValtatecGiveMark.class, "m_reviewManager", new FakeReviewManager(launcher));
        ValtatecGiveMark.startGiveMark();
        // A second start while the first is still in flight is blocked, so these two starts
        // produce one result.
        ValtatecGiveMark.startGiveMark();
        idle();
        // Once the first flow has finished, a new start runs again, giving the second (0,0) line.
        ValtatecGiveMark.startGiveMark();
        idle();
        assertEquals(list("nativeGiveMarkDialog(0,0)", "nativeGiveMarkDialog(0,0)"), take());
    }

    @Test
    public void c5_playerPrefsTypedValues() {
        // Values are stored from strings; getString URL-decodes once, so %20 becomes a space, %2B
        // a plus sign and %25 a percent sign.
        UnityPlayerPrefs.setString("name", "Ann%20Lee%2B%25");
        UnityPlayerPrefs.setInteger("level", "12");
        UnityPlayerPrefs.setLong("gold", "9000000000");
        UnityPlayerPrefs.setBoolean("vip", "true");
        UnityPlayerPrefs.setFloat("volume", "0.5");

        assertEquals("Ann Lee+%", UnityPlayerPrefs.getString("name", "-")); // decoded once
        assertEquals("12", UnityPlayerPrefs.getInteger("level", "-"));
        assertEquals("9000000000", UnityPlayerPrefs.getLong("gold", "-"));
        assertEquals("true", UnityPlayerPrefs.getBoolean("vip", "-"));
        assertEquals("0.5", UnityPlayerPrefs.getFloat("volume", "-"));
        // Reading a string key as an integer gives the default instead of a value.
        assertEquals("-", UnityPlayerPrefs.getInteger("name", "-"));
        // The integer is kept as a real int in the package's .v2.playerprefs preferences file, not
        // as text.
        assertEquals(12, launcher.getSharedPreferences(launcher.getPackageName() + ".v2.playerprefs", 0).getInt("level", 0));

        assertTrue(UnityPlayerPrefs.hasKey("level"));
        UnityPlayerPrefs.removeKey("level");
        assertFalse(UnityPlayerPrefs.hasKey("level"));
        // After removal, the caller's default comes back.
        assertEquals("7", UnityPlayerPrefs.getInteger("level", "7"));
    }

    @Test
    public void c6_screenAdapt() {
        // The test device reports no notch.
        assertEquals("0", ExScreenAdapt.hasNotch(launcher));
        ExScreenAdapt.setFullScreenWindowLayoutInDisplayCutout(launcher);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                launcher.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // Hiding the bottom menu sets the immersive-sticky full-screen flags together on the decor
        // view.
        ExScreenAdapt.hideBottomMenu(launcher);
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
                launcher.getWindow().getDecorView().getSystemUiVisibility());
        // The name is the device manufacturer in upper case.
        assertEquals(Build.MANUFACTURER.toUpperCase(), ExScreenAdapt.getName());
        assertEquals("unknown", ExScreenAdapt.getVersion());
        assertFalse(ExScreenAdapt.isMiui());
    }

    @Test
    public void c7_deviceInfoQueries() throws Exception {
        // The Android ID is fixed so GetIxlanorDeviceID can be checked against it below.
        Settings.Secure.putString(launcher.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        // An active, connected Wi-Fi network for the network status queries.
        shadowOf((ConnectivityManager) launcher.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (String flag : ("GetBatteryLevel GetBatteryCharging GetDeviceAndroidID GetDeviceRootFlag GetDeviceBrand GetDeviceModel"
                + " GetDeviceDevice GetDeviceProduct GetDeviceCPUABI GetDeviceFubgerprint GetCacheDir GetSensorNum GetSensorStepFlag"
                + " GetADBFlag GetBatteryCapacity GetTotalMemory GetTotalInternalMemory GetNetStatusName GetCPUModel GetBuildTime"
                + " GetAppSignature GetOpenGLVersion GetIxlanorDeviceID GetEmulatorDetect").split(" ")) {
            // Each flag is also the name of a static no-argument DeviceInfoApi method, and
            // GetSysDeviceInfo must return that method's own result; the flag is the failure
            // message.
            assertEquals(flag, DeviceInfoApi.class.getMethod(flag).invoke(null), AndroidApi.GetSysDeviceInfo(flag));
        }
        assertEquals("a1b2c3d4e5f6", AndroidApi.GetSysDeviceInfo("GetIxlanorDeviceID"));
        assertEquals("", AndroidApi.GetSysDeviceInfo("GetRoSimulatedPhone"));
        assertEquals("", AndroidApi.GetSysDeviceInfo("GetRoBuildCharacteristics"));
        // Expected to be 32 lowercase hexadecimal characters.
        assertTrue(AndroidApi.GetSysDeviceInfo("GetIxlanorID").matches("[0-9a-f]{32}"));
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(launcher), AndroidApi.GetSysDeviceInfo("GetAppsFlyerUID"));
        assertEquals(AppsFlyerLib.getInstance().getSdkVersion(), AndroidApi.GetSysDeviceInfo("GetAppsFlyerVersion"));
        assertEquals("0", AndroidApi.GetSysDeviceInfo("0"));

        assertEquals("10000", AndroidApi.GetNetStatusType());
        assertEquals("WIFI", AndroidApi.GetNetStatusName());
        // The Unity SD path is the parent of the app's external files directory plus a trailing
        // slash.
        assertEquals(launcher.getExternalFilesDir(null).getParent() + "/", AndroidApi.GetUnitySDResPath());
        assertEquals(0, AndroidApi.GetUnsafeAreaLeft());
    }

    @Test
    public void c8_eachResumeSendsLaunchData() {
        // The first launcher had no UNITY_DATA extra and sent 1.
        assertEquals(list("nativeSendUserData(1)"), launchLines);
        Intent withData = new Intent(RuntimeEnvironment.getApplication(), ValtatecAndroidActivity.class).putExtra("UNITY_DATA", "user-42");
        // setup() resumes once and pause().resume() resumes again, and each resume sends the
        // UNITY_DATA extra, so it appears twice.
        ActivityController<ValtatecAndroidActivity> second = Robolectric.buildActivity(ValtatecAndroidActivity.class, withData).setup();
        second.pause().resume();
        assertEquals(list("nativeSendUserData(user-42)", "nativeSendUserData(user-42)"), take());
    }

    @Test
    public void c9_billingUnavailableReachesNativeAsFailure() {
        // Stopping first discards billing state an earlier test may have left in the static API.
        InAppPurchasesApi.StopBilling("0");
        InAppPurchasesApi.SetupBilling("ord-c9", "gems_100");
        idle();
        // No billing service exists here, so setup reports failure code 0 with the order id and
        // the billing message.
        assertEquals(list("nativeCallBackVacResult(0,ord-c9,Billing service unavailable on device.,0)"), take());
    }

    @Test
    public void purchaseSuccessReachesNativeAndIsResentUntilStopped() throws Exception {
        InAppPurchasesApi.StopBilling("0");
        InAppPurchasesApi.SetupBilling("ord-a", "gems_100");
        take();
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"gems_100\",\"purchaseState\":0,\"purchaseToken\":\"t1\",\"obfuscatedAccountId\":\"ord-a\"}";
        // The listener lives in a static field, so the test calls it directly with an OK response
        // and a purchase.
        BillingHelper.OnBillingListener listener = (BillingHelper.OnBillingListener) field(InAppPurchasesBaseApi.class, null, "mBillingListener");
        listener.onBillingResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), new Purchase(json, "sig1"));
        // A success sends the order id, the purchase JSON and its signature.
        String success = "nativeCallBackGoogleVacData(ord-a," + json + ",sig1)";
        assertEquals(list(success), take());

        // A later setup, even under a new order id, sends the kept success again under ord-a,
        // until StopBilling clears it.
        InAppPurchasesApi.SetupBilling("ord-b", "gems_100");
        assertEquals(list(success), take());
        InAppPurchasesApi.StopBilling("0");
        InAppPurchasesApi.SetupBilling("ord-c", "gems_100");
        assertEquals(list("nativeCallBackVacResult(0,ord-c,Billing service unavailable on device.,0)"), take());
    }

    @Test
    public void c10_paymentChoiceReachesNative() {
        // The options are separated by |; the native callback receives the zero-based index of the
        // option clicked.
        AndroidApi.OpenInAppPurchasesDialog("Google Pay|Card|Wallet");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InAppPurchasesDialog);
        // Wallet is the third option, so the expected index is 2, and the click also dismisses the
        // dialog.
        clickText(dialog, "Wallet");
        assertFalse(dialog.isShowing());
        assertEquals(list("nativeInAppPurchases(2)"), take());
    }

    @Test
    public void c11_facebookLoginAndShareReachNative() {
        // Logging out first ensures no token from an earlier test skips the login screen.
        FacebookApi.LogOutFacebook();
        FacebookApi.LoginFacebook();
        Intent login = shadowOf(launcher).getNextStartedActivityForResult().intent;
        // The login request is read back from the started intent so a token result can be built
        // for it.
        LoginClient.Request request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("tok-1", "0000000000", "uid-1", Arrays.asList("public_profile"), null, null, null, null, null, null);
        // The first success line comes from this result, the second from the following
        // LoginFacebook call.
        shadowOf(launcher).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token)));

        FacebookApi.LoginFacebook(); // the stored token is still valid: success at once, no login screen
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());

        FacebookApi.ShareFacebook("https://game.example/share");
        Intent share = shadowOf(launcher).getNextStartedActivityForResult().intent;
        // An empty result bundle counts as a completed share: code 0 and an empty message.
        shadowOf(launcher).receiveResult(share, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(share, new Bundle(), null));
        assertEquals(list("nativeCallBackFBAuthReult(0,uid-1,tok-1,)", "nativeCallBackFBAuthReult(0,uid-1,tok-1,)",
                "nativeCallBackFBShareReult(0,)"), take());
    }

    @Test
    public void facebookCancelsReachNativeAsFailures() {
        FacebookApi.LogOutFacebook();
        FacebookApi.LoginFacebook();
        // A cancelled login activity reports 1 with LOGIN_CANCELLED and empty user and token.
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        FacebookApi.ShareFacebook("https://game.example/share");
        Intent share = shadowOf(launcher).getNextStartedActivityForResult().intent;
        Bundle cancel = new Bundle();
        // A cancel completion gesture reports the share as 1 with SHARE_CANCELLED even though the
        // result code is RESULT_OK.
        cancel.putString("completionGesture", "cancel");
        shadowOf(launcher).receiveResult(share, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(share, cancel, null));
        assertEquals(list("nativeCallBackFBAuthReult(1,,,LOGIN_CANCELLED)", "nativeCallBackFBShareReult(1,SHARE_CANCELLED)"), take());
    }

    @Test
    public void c12_webViewAndDialogsReachNative() {
        AndroidApi.OpenWebView("https://pay.example/page", "Shop", "1");
        idle();
        MyWebView web = (MyWebView) ShadowDialog.getLatestDialog();
        // The WebView is found by a resource id looked up from its name at run time.
        WebView view = web.findViewById(Tools.getID(launcher, "webView"));
        ((MyWebView) shadowOf(view).getJavascriptInterface("wst")).CallbackByJS("ret=1", "true");
        idle();
        // A JavaScript callback with true sends its parameter and then closes the dialog, which
        // also reports nativeWebViewClose.
        assertFalse(web.isShowing());
        assertEquals(list("nativeCallBackWebViewReturnParam(ret=1)", "nativeWebViewClose()"), take());

        AndroidApi.ShowAlertDialog("Title", "Sure?", "OK", "Cancel");
        // The positive button reports alertDialogSVConfirm.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AndroidApi.ShowCommonDialog(5, "Pick one", "A|B");
        idle();
        // B is the second option of common dialog 5, so native gets 5 and index 1.
        clickText(ShadowDialog.getLatestDialog(), "B");
        assertEquals(list("nativeAlertDialog(alertDialogSVConfirm)", "nativeCommonDialog(5,1)"), take());
    }

    @Test
    public void c13_trackEventBecomesAppsFlyerInAppEvent() throws Exception {
        // Records the Play Store as installer before the event is tracked.
        shadowOf(launcher.getPackageManager()).setInstallSourceInfo(launcher.getPackageName(), "com.android.vending", "com.android.vending");
        // Debug logging makes AppsFlyer write the event parameters under the tag with a trailing
        // space read below.
        AppsFlyerLib.getInstance().setDebugLog(true);
        // The arguments map to af_content, af_revenue, af_currency and af_content_type, as the
        // loop below checks.
        AndroidApi.TrackEvent("af_purchase", "level-pack", "1.99", "USD", "gems");
        String sent = ShadowLog.getLogsForTag("AppsFlyerFactory ").get(0).msg;
        for (String value : list("af_revenue=1.99", "af_currency=USD", "af_content=level-pack", "af_content_type=gems")) {
            assertTrue(sent, sent.contains(value));
        }
        // AppsFlyer sends and queues the event on its own threads, so these lines are polled for
        // rather than read at once.
        assertTrue(logged("******* sendTrackingWithEvent: af_purchase"));
        assertTrue(logged("QUEUE: new task added: INAPP-"));
    }

    /** Waits up to 5 s for a log line starting with prefix (AppsFlyer works on its own threads). */
    private static boolean logged(String prefix) throws InterruptedException {
        // 100 passes with a 50 ms sleep after each failed pass; the first check runs at once.
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            // Searches the whole log, under every tag, on each pass.
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.msg.startsWith(prefix)) return true;
        }
        return false;
    }
}
