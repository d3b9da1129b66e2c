/*
 * Runs the H5 game's native bridge end to end under Robolectric. start() launches
 * ValtatecH5BaseActivity with the URL, orientation flag and login JSON extras, then waits for the
 * game web view to exist. Each test then acts as the page, calling the AndroidNative interface's
 * execute with JSON that holds action and data. Answers come back two ways: as execute's return
 * string, and as the javascript the app last evaluated in the page, mostly OnNativeCall lines
 * built by page(action, data). setUp clears static state held by the classes under test, and
 * tearDown destroys the activity. Billing, Facebook share and dialogs are answered by hand through
 * reflection, activity results and shadow dialogs.
 */
package com.galrera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.vending.billing.BillingHelper;
import com.base.AndroidBaseApi;
import com.base.H5AndroidApi;
import com.base.MyWebView;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.neptune.unityandroidcoreplugin.R;
import com.taltaria.InAppPurchasesBaseApi;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The H5 game's jobs (JOBS.md H1-H10), run from ValtatecH5BaseActivity as OpenH5Game starts it. */
@RunWith(RobolectricTestRunner.class)
public class H5GameJobsTest {
    static final String URL = "https://game.example/index.html";
    /**
     * This is the H5_DATA extra. GetLoginData returns it as a JSON string, and its iGameID of 7
     * names the prefs key h5game_download_finished_7.
     */
    static final String LOGIN = "{\"iGameID\":7,\"iLaguageType\":2}";
    /**
     * Kept in a field so tearDown can take the activity down even after an assertion fails. It
     * stays null if start was never reached.
     */
    ActivityController<ValtatecH5BaseActivity> ctl;

    @Before
    public void setUp() {
        H5AndroidApi.onDestroy();              // drops a game view left by an earlier test
        AndroidBaseApi.SetSDResPath("");       // the cache path of this test's app
        // The login key is a static field, so it can outlive a test. It is cleared here so no test
        // sees a value set by another.
        NativeInterface.mStrH5LoginKey = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void tearDown() {
        // Pause, stop, destroy follows the lifecycle order. h3 also calls this partway through the
        // test, with setUp, to begin again.
        if (ctl != null) ctl.pause().stop().destroy();
    }

    /** Starts the activity as ValtatecApi.OpenH5Game does; with "0" the device turns to landscape as asked. */
    ValtatecH5BaseActivity start(String portrait) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ValtatecH5BaseActivity.class)
                .putExtra("H5_URL", URL).putExtra("H5_NeedPortrail", portrait).putExtra("H5_DATA", LOGIN);
        // Only create runs first. With "0" the activity asks for landscape during create, and the
        // test then switches the qualifiers and sends a configuration change, as the device would
        // on turning.
        ctl = Robolectric.buildActivity(ValtatecH5BaseActivity.class, i).create();
        if ("0".equals(portrait)) {
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ctl.get().getRequestedOrientation());
            RuntimeEnvironment.setQualifiers("+land");
            ctl.configurationChange();
        }
        ctl.start().resume().visible();
        // The game view appears only after posted work runs, so the loop waits up to 40 rounds of
        // 100 ms, idling the main looper each time.
        for (int n = 0; n < 40 && H5AndroidApi.GetGameWebView() == null; n++) {
            Thread.sleep(100);
            idle();
        }
        return ctl.get();
    }

    static void idle() {
        // Runs every task already due on the main looper. call() and the tap helper idle so that
        // answers posted from a call reach the page before js() is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WebView page() {
        return H5AndroidApi.GetGameWebView().getWebView();
    }

    /** What the app last sent to the page. */
    static String js() {
        // Returns null when nothing has been evaluated yet, as the last test relies on.
        return shadowOf(page()).getLastEvaluatedJavascript();
    }

    /** The page calling AndroidNative.execute. */
    static String call(String action, String data) {
        NativeInterface ni = (NativeInterface) shadowOf(page()).getJavascriptInterface("AndroidNative");
        // data is pasted in raw, so callers pass JSON literals. For example, call("QuitGame",
        // "\"key-42\"") sends {"action":"QuitGame","data":"key-42"}.
        String ret = ni.execute("{\"action\":\"" + action + "\",\"data\":" + data + "}");
        idle();
        return ret;
    }

    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point make a tap. View runs the click from ACTION_UP
        // through a posted runnable, which idle() then runs.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    static boolean back() {
        // Sends only the key-down to the game view and returns whether onKeyDown consumed it.
        // false means the view let the key through.
        return H5AndroidApi.GetGameWebView().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static String page(String action, String data) {
        // The exact javascript string expected for an action. data is raw JSON here too, so
        // page("OnkeyBack", "\"4\"") gives OnNativeCall with data "4".
        return "javascript:OnNativeCall({\"action\":\"" + action + "\",\"data\":" + data + "})";
    }

    @Test
    public void h1_opensGameDialogWithH5UrlAfterTurningToTheAskedOrientation() throws Exception {
        // The landscape start must still show the dialog, load URL, register the AndroidNative
        // bridge and forbid mixed content.
        start("0");
        H5GameWebView v = H5AndroidApi.GetGameWebView();
        assertTrue(v.isShowing());
        assertEquals(URL, shadowOf(page()).getLastLoadedUrl());
        assertTrue(shadowOf(page()).getJavascriptInterface("AndroidNative") instanceof NativeInterface);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page().getSettings().getMixedContentMode());
    }

    @Test
    public void h2_getLoginDataReturnsH5DataAndMarksGameDownloaded() throws Exception {
        start("1");
        // The reply nests LOGIN as a quoted JSON string, and the call also marks game 7 as
        // downloaded in H5PlayerPrefs.
        assertEquals("{\"action\":\"GetLoginData\",\"data\":" + org.json.JSONObject.quote(LOGIN) + "}",
                call("GetLoginData", "\"\""));
        assertEquals("1", H5PlayerPrefs.getInteger("h5game_download_finished_7", "0"));
    }

    @Test
    public void h3_quitGameReturnsLoginKeyFinishesAndRestoresOrientation() throws Exception {
        Activity a = start("0");
        // QuitGame returns RESULT_OK with the key in H5_DATA and finishes. It also turns the
        // activity back to portrait after the landscape start.
        call("QuitGame", "\"key-42\"");
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("key-42", shadowOf(a).getResultIntent().getStringExtra("H5_DATA"));
        assertTrue(a.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
    }

    @Test
    public void h3_closeButtonAndBackKeyQuitWhileTheGameLoads() throws Exception {
        Activity a = start("1");
        // Before OnLoadSucc the close button btnForward is visible, and tapping it quits the game
        // with RESULT_OK.
        Button close = H5AndroidApi.GetGameWebView().findViewById(R.id.btnForward);
        assertEquals(View.VISIBLE, close.getVisibility());
        touch(close);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        tearDown();
        setUp();
        a = start("1");
        assertSame(a, ValtatecH5BaseActivity.self); // the new activity, not the destroyed one
        // While the game is still loading, the game view does not consume back. After idling, the
        // activity has finished with RESULT_OK.
        assertFalse(back());
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void h4_openWebViewSendsItsCallbackToTheGameAndClosesBackToIt() throws Exception {
        start("1");
        // OpenWebView opens a MyWebView dialog whose inner WebView exposes the dialog itself as
        // "wst".
        call("OpenWebView", "{\"url\":\"https://web.example/pay\",\"title\":\"Pay\",\"needportrait\":\"1\"}");
        MyWebView web = (MyWebView) ShadowDialog.getLatestDialog();
        assertTrue(web.isShowing());
        WebView inner = web.findViewById(R.id.webView);
        assertEquals("https://web.example/pay", shadowOf(inner).getLastLoadedUrl());
        MyWebView wst = (MyWebView) shadowOf(inner).getJavascriptInterface("wst");
        // Called with "false", CallbackByJS passes the text to the game page as
        // CallbackWebReturnParam and keeps the dialog open. Called with "true" and empty text, it
        // closes the dialog and leaves the game view showing.
        wst.CallbackByJS("paid:1", "false");
        idle();
        assertEquals(page("CallbackWebReturnParam", "\"paid:1\""), js());
        wst.CallbackByJS("", "true");
        idle();
        assertFalse(web.isShowing());
        assertTrue(H5AndroidApi.GetGameWebView().isShowing());
    }

    @Test
    public void h5_openBrowserStartsViewIntentsWithStoreLinksToPlayStore() throws Exception {
        Activity a = start("1");
        // A Play Store link is pinned to the com.android.vending package. Any other URL is started
        // with no package, so the system picks the app.
        call("OpenBrowser", "\"https://play.google.com/store/apps/details?id=com.x\"");
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.x", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        call("OpenBrowser", "\"https://news.example/a\"");
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://news.example/a", web.getDataString());
        assertNull(web.getPackage());
        // the page's own links stay in the game view; other sites open in the browser, without the bridge
        shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), "https://game.example/level2.html");
        assertEquals("https://game.example/level2.html", shadowOf(page()).getLastLoadedUrl());
        // An off-site link starts a VIEW intent, and the game view's last loaded URL stays on
        // level2.
        shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), "https://ads.example/x");
        assertEquals("https://ads.example/x", shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals("https://game.example/level2.html", shadowOf(page()).getLastLoadedUrl());
    }

    @Test
    public void h6_paymentChoiceDialogSendsTheChosenIndexToThePage() throws Exception {
        start("1");
        // The data is split on '|' into choices. Clicking "Wallet", the second choice, sends the
        // zero-based index 1 and dismisses the dialog.
        call("OpenInAppPurchasesDialog", "\"Card|Wallet|Voucher\"");
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, "Wallet", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
        assertEquals(page("CallBackVacTypeResult", "1"), js());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void h7_setupBillingWithoutPlayStoreReportsTheBillingFailure() throws Exception {
        start("1");
        call("SetupBilling", "{\"cOrderID\":\"ord-1\",\"szPayKey\":\"gold_100\"}");
        // The billing failure is sent as CallBackVacResult with iResult 0, iReturnCode 0, the
        // order id and the reason.
        assertEquals(page("CallBackVacResult", "{\"iResult\":0,\"iReturnCode\":0,\"strSDKOrder\":\"ord-1\","
                + "\"strFailReason\":\"Billing service unavailable on device.\"}"), js());
    }

    @Test
    public void h7_purchaseIsSavedAndResentUntilStopBillingZero() throws Exception {
        start("1");
        call("SetupBilling", "{\"cOrderID\":\"ord-1\",\"szPayKey\":\"gold_100\"}");
        // Play answers the purchase: the billing response reaches the listener the code gave BillingHelper.
        Field f = InAppPurchasesBaseApi.class.getDeclaredField("mBillingListener");
        f.setAccessible(true);
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"gold_100\",\"purchaseState\":1,"
                + "\"purchaseToken\":\"tok\",\"obfuscatedAccountId\":\"ord-1\"}";
        ((BillingHelper.OnBillingListener) f.get(null)).onBillingResponse(
                BillingResult.newBuilder().setResponseCode(0).build(), new Purchase(json, "sig"));
        idle();
        String success = page("CallBackGoogleVacData", "{\"strOrderId\":\"ord-1\",\"strData\":"
                + org.json.JSONObject.quote(json) + ",\"strSign\":\"sig\"}");
        assertEquals(success, js());
        File saved = new File(AndroidBaseApi.GetSDResPath() + "purchase.cf");
        assertTrue(saved.exists());
        // StopBilling("1") keeps purchase.cf, so SetupBilling for ord-2 resends the saved success
        // unchanged instead of buying again.
        call("StopBilling", "\"1\"");
        call("SetupBilling", "{\"cOrderID\":\"ord-2\",\"szPayKey\":\"gold_100\"}");
        assertEquals(success, js());
        // StopBilling("0") deletes purchase.cf, so the next SetupBilling tries billing and reports
        // a CallBackVacResult for ord-2.
        call("StopBilling", "\"0\"");
        assertFalse(saved.exists());
        call("SetupBilling", "{\"cOrderID\":\"ord-2\",\"szPayKey\":\"gold_100\"}");
        assertTrue(js().contains("\"CallBackVacResult\"") && js().contains("\"ord-2\""));
    }

    @Test
    public void h8_facebookShareOutcomeReachesThePage() throws Exception {
        Activity a = start("1");
        call("FaceBookShare", "\"https://share.example/post\"");
        ShadowActivity.IntentForResult share = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", share.intent.getComponent().getClassName());
        // receiveResult routes through the activity's onActivityResult. A cancel reports iResult 1
        // with SHARE_CANCELLED, and a result with a post id reports iResult 0 with an empty
        // message, under the action name CallBackFBShareReult.
        shadowOf(a).receiveResult(share.intent, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(share.intent, null, new FacebookOperationCanceledException()));
        idle();
        assertEquals(page("CallBackFBShareReult", "{\"iResult\":1,\"strMessage\":\"SHARE_CANCELLED\"}"), js());
        call("FaceBookShare", "\"https://share.example/post\"");
        share = shadowOf(a).getNextStartedActivityForResult();
        Bundle posted = new Bundle();
        posted.putString("post_id", "p1");
        shadowOf(a).receiveResult(share.intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(share.intent, posted, null));
        idle();
        assertEquals(page("CallBackFBShareReult", "{\"iResult\":0,\"strMessage\":\"\"}"), js());
    }

    @Test
    public void h9_onLoadSuccHidesCloseButtonThenBackAndLifecycleGoToThePage() throws Exception {
        Activity a = start("1");
        Button close = H5AndroidApi.GetGameWebView().findViewById(R.id.btnForward);
        // OnLoadSucc hides the close button and sends the fixed string "android call js" to
        // OnNativeCall.
        call("OnLoadSucc", "{}");
        assertEquals(View.GONE, close.getVisibility());
        assertEquals("javascript:OnNativeCall(\"android call js\")", js());
        // Once loaded, back no longer quits. It reaches the page as OnkeyBack with the back key
        // code 4, and the activity keeps running.
        assertFalse(back());
        assertEquals(page("OnkeyBack", "\"4\""), js());
        assertFalse(a.isFinishing());
        // Stopping the activity sends GameEnterBackGround, and restarting and resuming it sends
        // GameEnterForeGround.
        ctl.pause().stop();
        assertEquals(page("GameEnterBackGround", "\"1\""), js());
        ctl.restart().resume();
        assertEquals(page("GameEnterForeGround", "\"1\""), js());
        // onPageFinished starts a check whose answer is evaluated later, so the loop waits up to
        // 30 rounds of 100 ms for CheckWebGlSupport.
        shadowOf(page()).getWebViewClient().onPageFinished(page(), URL);
        for (int n = 0; n < 30 && !js().contains("CheckWebGlSupport"); n++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals("javascript:CheckWebGlSupport(2)", js());
    }

    @Test
    public void h10_playerPrefsKeepTypedValuesInTheV2File() throws Exception {
        Activity a = start("1");
        // Values are passed as strings and stored with their real types in the package's
        // .v2.playerprefs file, as the getInt check shows.
        H5PlayerPrefs.setInteger("i", "12");
        H5PlayerPrefs.setLong("l", "12345678901");
        H5PlayerPrefs.setBoolean("b", "true");
        H5PlayerPrefs.setFloat("f", "1.5");
        H5PlayerPrefs.setString("s", "a%20b%2B%25");
        assertEquals("12", H5PlayerPrefs.getInteger("i", "d"));
        assertEquals("12345678901", H5PlayerPrefs.getLong("l", "d"));
        assertEquals("true", H5PlayerPrefs.getBoolean("b", "d"));
        assertEquals("1.5", H5PlayerPrefs.getFloat("f", "d"));
        assertEquals("a b+%", H5PlayerPrefs.getString("s", "d")); // decoded once
        assertEquals("d", H5PlayerPrefs.getInteger("f", "d"));      // another type gives the default
        assertEquals(12, a.getSharedPreferences(a.getPackageName() + ".v2.playerprefs", 0).getInt("i", 0));
        assertTrue(H5PlayerPrefs.hasKey("s"));
        H5PlayerPrefs.removeKey("s");
        assertFalse(H5PlayerPrefs.hasKey("s"));
        assertEquals("d", H5PlayerPrefs.getString("s", "d"));
    }

    @Test
    public void nativeInterfaceAnswersNothingForEmptyOrBadCallsAndSuccessForUnknownActions() throws Exception {
        start("1");
        NativeInterface ni = (NativeInterface) shadowOf(page()).getJavascriptInterface("AndroidNative");
        // An empty string and a call with no action both return null. An empty action returns
        // success under an empty action name. None of these evaluates anything in the page.
        assertNull(ni.execute(""));
        assertNull(ni.execute("{\"data\":\"x\"}"));
        assertEquals("{\"action\":\"\",\"data\":\"success\"}", call("", "\"x\""));
        assertNull(js());
    }
}
