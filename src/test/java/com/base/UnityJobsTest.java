/*
 * Drives the plugin's static entry points the way a Unity script would, under Robolectric, and
 * checks what reaches the game. Every message is read back from the "Unity" log tag as a whole
 * line beginning with G and ending in ")", with the type, result and payload between them
 * separated by '|'. A hex-encoded payload is turned back into text by unhex before it is compared.
 * setUp gives each test a fresh resumed activity and the base services. Each test then sets that
 * activity on the API it uses and sets the callback names, because nothing is sent until both
 * names are set. Outside results such as logins, shares, billing responses and ad events are fed
 * in by hand, through onActivityResult or through listeners read out by reflection.
 */
package com.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.vending.billing.BillingHelper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxRewardedAdListener;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookApi;
import com.facebook.login.LoginClient;
import com.google.GoogleReviewApi;
import com.google.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Status;
import com.ixlanor.IxlanorGameApi;
import com.neptune.unityandroidcoreplugin.R;
import com.taltaria.InAppPurchasesApi;
import com.unity3d.player.CommonApi;
import com.unity3d.player.UnityPlayer;
import com.valtatec.AdManage;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The Unity game's jobs (JOBS.md, U1-U8), from the static calls a Unity script makes. */
@RunWith(RobolectricTestRunner.class)
public class UnityJobsTest {
    /**
     * Every delivered line starts with this prefix, the object name and the method with its open
     * parenthesis, and ends with ")". Assertions build whole lines from it.
     */
    private static final String G = "GameRoot.OnNativeMessage(";
    private Activity act;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can start activities
        // for a result that the test then reads back through its shadow.
        act = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = act;
        AndroidBaseApi.onCreate(null, act, act.getClass()); // the host's base services
        AndroidBaseApi.SetSDResPath("");                    // path of this test's sandbox
        // granted on a device at install (normal permission); Robolectric grants none by itself
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    /**
     * Returns the message text of every "Unity" log entry in the order logged. Sizes therefore
     * count every message sent since the test began.
     */
    private static List<String> unity() {
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * Returns null rather than throwing when nothing was logged, so an assertEquals on it fails
     * with a readable null.
     */
    private static String last() {
        List<String> m = unity();
        return m.isEmpty() ? null : m.get(m.size() - 1);
    }

    /** "type|result|HEX" -> "type|result|decoded hex" */
    private static String unhex(String msg) {
        // i points just past the last '|'. The slice from i to length-1 leaves out the closing ")"
        // and is parsed as a base-16 BigInteger. Its bytes become a String in the default charset,
        // and ")" is put back. A payload that is not hex, such as LOGIN_CANCELLED, throws
        // NumberFormatException, so such lines are compared through last() without unhex.
        int i = msg.lastIndexOf('|') + 1;
        return msg.substring(0, i) + new String(new BigInteger(msg.substring(i, msg.length() - 1), 16).toByteArray()) + ")";
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Class<?> c, String name, Object o) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /**
     * The dynamic proxy answers toString with text and every other method with null. Any method
     * returning a primitive would throw on that null, so this only works while the code under test
     * uses just toString, which is what puts "ad1" and "err1" into the messages.
     */
    private static <T> T proxy(Class<T> c, String text) {
        return c.cast(Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[]{c},
                (p, m, a) -> m.getName().equals("toString") ? text : null));
    }

    // U1
    @Test
    public void sendUnityMsgReachesGameOnlyWhenBothCallbackNamesAreSet() {
        // Each of the first two sends has a callback name missing: first a null method, then the
        // literal string "null" as the object name. IsCallBack treats that as unset, so neither
        // send may log anything.
        UnityApi.SetCallBack("GameRoot", null);
        UnityApi.SendUnityMsg("t", 0, "lost");
        UnityApi.SetCallBack("null", "OnNativeMessage");
        assertFalse(UnityApi.IsCallBack());
        UnityApi.SendUnityMsg("t", 0, "lost");
        assertTrue(unity().isEmpty());

        // With both names real, exactly one line arrives, and its text "ok" is sent as is, not
        // hex-encoded.
        UnityApi.SetCallBack("GameRoot", "OnNativeMessage");
        assertTrue(UnityApi.IsCallBack());
        UnityApi.SendUnityMsg("Pay", 1, "ok");
        assertEquals(Arrays.asList(G + "Pay|1|ok)"), unity());
    }

    // U2
    @Test
    public void facebookLoginAndShareReportToUnity() {
        FacebookApi.SetActivity(act);
        FacebookApi.IniApi("GameRoot", "OnNativeMessage");
        FacebookApi.OnDestroy();      // share dialog of this activity
        FacebookApi.LogOutFacebook(); // no stored token

        // With no stored token, login starts FacebookActivity for a result. The request is read
        // back out of that intent so that a result matching it can be built.
        FacebookApi.LoginFacebook();
        IntentForResult login = shadowOf(act).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());
        LoginClient.Request req = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("tok1", "0000000000", "user1", Collections.singletonList("public_profile"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // The result goes in with the request code the login used. A successful login sends
        // hex-encoded JSON holding userId and token.
        FacebookApi.onActivityResult(login.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(req, token)));
        assertEquals(G + "facebookLogin|0|{\"userId\":\"user1\",\"token\":\"tok1\"})", unhex(last()));
        // the stored token answers the next login without a dialog
        FacebookApi.LoginFacebook();
        // The second login adds one message and starts no activity, so the count goes from one to
        // two.
        assertEquals(2, unity().size());
        assertNull(shadowOf(act).getNextStartedActivityForResult());

        // Logging out removes the token, so each following login waits on a result again. The
        // first login's request code is reused, since every login starts with the same one.
        FacebookApi.LogOutFacebook();
        FacebookApi.LoginFacebook();
        // A cancel with no data sends result 1 and the plain text LOGIN_CANCELLED.
        FacebookApi.onActivityResult(login.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(G + "facebookLogin|1|LOGIN_CANCELLED)", last());
        FacebookApi.LoginFacebook();
        // An error result sends its type and message joined as "denied: no", unencoded.
        FacebookApi.onActivityResult(login.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createErrorResult(req, "denied", "no")));
        assertEquals(G + "facebookLogin|1|denied: no)", last());

        // Share starts an activity whose protocol action is "feed". The result intent copies the
        // share intent's extras, so its protocol data matches that call, and adds the result
        // arguments. Success sends an empty payload.
        FacebookApi.ShareFacebook("https://game.example/share");
        IntentForResult share = shadowOf(act).getNextStartedActivityForResult();
        assertEquals("feed", share.intent.getStringExtra("com.facebook.platform.protocol.PROTOCOL_ACTION"));
        Bundle result = new Bundle();
        result.putString("postId", "p1");
        FacebookApi.onActivityResult(share.requestCode, Activity.RESULT_OK,
                new Intent().putExtras(share.intent).putExtra("com.facebook.platform.protocol.RESULT_ARGS", result));
        assertEquals(G + "facebookShare|0|)", last());
    }

    // U3
    @Test
    public void googleSignInReportsAccountCancelAndStoredAccountOnFailure() {
        GoogleSignInApi.SetActivity(act);
        GoogleSignInApi.IniApi("GameRoot", "OnNativeMessage");
        // Sign-in starts SignInHubActivity for a result, and its request code is reused for every
        // result fed in below.
        GoogleSignInApi.GoogleSignIn();
        IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", started.intent.getComponent().getClassName());
        int rc = started.requestCode;

        // A failure status with no account stored yet sends the status code followed by ": " as
        // plain text.
        GoogleSignInApi.onActivityResult(rc, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12500)));
        assertEquals(G + "googleSignIn|1|12500: )", last()); // SIGN_IN_FAILED, nothing stored yet
        // The account built here carries the id, id token and display name that the expected JSON
        // names.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("gid", "idtok", "a@game.example", "Ann", null, null, null, 0L, "x", new HashSet<>());
        GoogleSignInApi.onActivityResult(rc, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        String signedIn = G + "googleSignIn|0|{\"id\":\"gid\",\"idToken\":\"idtok\",\"displayName\":\"Ann\"})";
        assertEquals(signedIn, unhex(last()));
        // SignInHubActivity answers a user's cancel with SIGN_IN_CANCELLED (12501)
        GoogleSignInApi.onActivityResult(rc, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertEquals(G + "googleSignIn|1|SIGN_IN_CANCELLED)", last());
        // After a success, a failure with this status resends the account stored from that
        // success, unchanged and still hex-encoded.
        GoogleSignInApi.onActivityResult(rc, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12500)));
        assertEquals(signedIn, unhex(last()));
        GoogleSignInApi.onActivityResult(rc, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(7)));
        assertEquals(G + "googleSignIn|1|7: )", last()); // any other error fails too
        // Sign-out sends nothing. The count stays at the five failure and success messages above,
        // and the stored account is dropped.
        GoogleSignInApi.GoogleSignOut();
        assertEquals(5, unity().size());
        GoogleSignInApi.onActivityResult(rc, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12500)));
        assertEquals(G + "googleSignIn|1|12500: )", last()); // signed out: no stored account
        // With a null display name, the displayName key is left out of the JSON rather than sent
        // as null.
        GoogleSignInAccount noName = GoogleSignInAccount.zaa("gid2", "idtok2", "b@game.example", null, null, null, null, 0L, "x", new HashSet<>());
        GoogleSignInApi.onActivityResult(rc, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", noName));
        assertEquals(G + "googleSignIn|0|{\"id\":\"gid2\",\"idToken\":\"idtok2\"})", unhex(last()));
    }

    @Test
    public void googleSignInRefreshesAnExpiredCachedAccount() throws Exception {
        GoogleSignInApi.SetActivity(act);
        GoogleSignInApi.IniApi("GameRoot", "OnNativeMessage");
        GoogleSignInAccount expired = GoogleSignInAccount.zaa("gid", "oldtok", "a@game.example", "Ann", null, null, null, 0L, "x", new HashSet<>());
        zbn.zbc(act).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, expired); // Play services' store of the last account
        GoogleSignInApi.GoogleSignIn();
        // The loop gives the background silent sign-in up to 50 rounds of 100 ms, running
        // main-looper work each round, until the interactive sign-in activity starts.
        IntentForResult started = null;
        for (int n = 0; n < 50 && started == null; n++) { // silent sign-in fails here, without Play services
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            started = shadowOf(act).getNextStartedActivityForResult();
        }
        assertTrue(unity().isEmpty()); // the old token is not handed on
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", started.intent.getComponent().getClassName());
        zbn.zbc(act).zbd();
    }

    // U4
    @Test
    public void googleReviewFlowRunsOnFakeManagerAndFallsBackToStorePage() {
        GoogleReviewApi.SetActivity(act);
        GoogleReviewApi.IniApi("GameRoot", "OnNativeMessage");
        // The review result comes through work posted to the main looper, so the looper is idled
        // before checking that exactly one success line arrived and no activity started.
        GoogleReviewApi.ReviewFlow(true);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(G + "googleReview|0|)"), unity());
        assertNull(shadowOf(act).getNextStartedActivity());

        GoogleReviewApi.ReviewFlow(false); // no Play Store here
        ShadowLooper.idleMainLooper();
        // The fallback is a VIEW intent pinned to the Play Store package, whose URL carries this
        // app's package id. It still reports success, so the count goes to two.
        Intent store = shadowOf(act).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.neptune.unityandroidcoreplugin", store.getDataString());
        assertEquals(2, unity().size());
        assertEquals(G + "googleReview|0|)", last());
    }

    // U5
    @Test
    public void purchaseFailsWithoutBillingServiceAndReportsPurchaseFromBillingCallback() throws Exception {
        InAppPurchasesApi.SetActivity(act);
        InAppPurchasesApi.IniApi("GameRoot", "OnNativeMessage");
        // Without a billing service, the failure is sent as hex JSON that holds the game's order
        // id and the error text.
        InAppPurchasesApi.SetupBilling("u5-order", "gem1");
        ShadowLooper.idleMainLooper();
        assertEquals(G + "purchase|1|{\"orderId\":\"u5-order\",\"error\":\"Billing service unavailable on device.\"})", unhex(last()));

        InAppPurchasesApi.SetupBilling("u5-order2", "gem1");
        // The static listener set up by InAppPurchasesBaseApi is read out and called with response
        // code 0 and a purchase, which drives the success path without a billing connection.
        BillingHelper.OnBillingListener billing = field(com.taltaria.InAppPurchasesBaseApi.class, "mBillingListener", null);
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"gem1\",\"purchaseToken\":\"pt\",\"obfuscatedAccountId\":\"u5-order2\"}";
        billing.onBillingResponse(BillingResult.newBuilder().setResponseCode(0).build(), new Purchase(json, "sig"));
        // json.replace adds the backslashes the purchase JSON gets once it is nested as a string
        // value.
        String paid = G + "purchase|0|{\"orderId\":\"u5-order2\",\"originalJson\":\"" + json.replace("\"", "\\\"") + "\",\"signature\":\"sig\"})";
        assertEquals(paid, unhex(last()));
    }

    @Test
    public void savedOrderIsResentInsteadOfNewPurchaseUntilStopBillingZero() throws Exception {
        InAppPurchasesApi.SetActivity(act);
        InAppPurchasesApi.IniApi("GameRoot", "OnNativeMessage");
        BillingHelper.OnBillingListener billing = field(com.taltaria.InAppPurchasesBaseApi.class, "mBillingListener", null);
        // A purchase reported through the listener is kept as the saved order. A JSON holding only
        // the token and account id is enough for that.
        billing.onBillingResponse(BillingResult.newBuilder().setResponseCode(0).build(),
                new Purchase("{\"purchaseToken\":\"pt\",\"obfuscatedAccountId\":\"u5-a\"}", "sig"));
        String paid = last();

        // While a saved purchase exists, SetupBilling resends it instead of starting the new
        // order, and StopBilling("1") keeps it. So u5-b and u5-c each give the same line as the
        // first.
        InAppPurchasesApi.SetupBilling("u5-b", "gem1");
        InAppPurchasesApi.StopBilling("1");
        InAppPurchasesApi.SetupBilling("u5-c", "gem1");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(paid, paid, paid), unity());

        // StopBilling("0") drops the saved purchase, so the next SetupBilling tries a real
        // purchase and fails under the new order id. assertTrue's message argument shows the
        // decoded line if the check fails.
        InAppPurchasesApi.StopBilling("0");
        InAppPurchasesApi.SetupBilling("u5-d", "gem1");
        ShadowLooper.idleMainLooper();
        assertEquals(4, unity().size());
        assertTrue(unhex(last()), unhex(last()).startsWith(G + "purchase|1|{\"orderId\":\"u5-d\""));
    }

    // U6
    @Test
    public void dominoLoginReportsNotInstalledAndAuthDataOnResume() {
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for an intent
        // nothing resolves, so the login reports NOT_INSTALLED as plain text.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app takes the scheme
        IxlanorGameApi.SetActivity(act);
        IxlanorGameApi.IniApi("GameRoot", "OnNativeMessage");
        IxlanorGameApi.LoginIxlanorDomino();
        assertEquals(G + "ixlanorDominoLogin|1|NOT_INSTALLED)", last());

        // The auth URL is the scheme from resources plus a token query. Set as the activity's VIEW
        // intent, it is read by onResume and sent whole, hex-encoded, with result 0.
        String url = act.getString(R.string.ixlanor_domion_auth_scheme_url) + "?token=t1";
        act.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        IxlanorGameApi.onResume();
        assertEquals(G + "ixlanorDominoLogin|0|" + url + ")", unhex(last()));
        IxlanorGameApi.onResume(); // data taken: a plain resume, no login under way
        assertEquals(2, unity().size());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false); // the Domino app opens
        IxlanorGameApi.LoginIxlanorDomino();
        IxlanorGameApi.onResume(); // back without its data
        // A login under way that resumes without data reports LOGIN_CANCELLED once. The following
        // resume sends nothing, so the count stays at three.
        assertEquals(G + "ixlanorDominoLogin|1|LOGIN_CANCELLED)", last());
        IxlanorGameApi.onResume();
        assertEquals(3, unity().size());
    }

    @Test
    public void dominoAuthDataIsCachedUntilIniApiSetsTheCallback() {
        IxlanorGameApi.SetActivity(act);
        // Clearing both callback names means nothing can be sent, so onResume has to keep the URL
        // instead of losing it.
        UnityApi.SetCallBack(null, null);
        String url = act.getString(R.string.ixlanor_domion_auth_scheme_url) + "?token=t2";
        act.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        IxlanorGameApi.onResume();
        // onResume removes the data from the intent after taking it, so one intent is never read
        // twice.
        assertNull(act.getIntent().getData());
        IxlanorGameApi.onResume(); // a second resume keeps the cached data
        assertTrue(unity().isEmpty());

        // IniApi sets the callback and delivers the cached URL hex-encoded. The second call sends
        // nothing, so the cache is emptied when it is delivered.
        IxlanorGameApi.IniApi("GameRoot", "OnNativeMessage");
        assertEquals(Arrays.asList(G + "ixlanorDominoLogin|0|" + url + ")"), unity().stream().map(UnityJobsTest::unhex).collect(Collectors.toList()));
        IxlanorGameApi.IniApi("GameRoot", "OnNativeMessage"); // sent once
        assertEquals(1, unity().size());
    }

    // U7
    @Test
    public void openActivityReturnsUnityDataToLauncherAndFinishes() {
        // The current activity ends itself with RESULT_OK and the JSON string in the UNITY_DATA
        // extra, which hands the data back to whatever launched it.
        CommonApi.OpenActivity("com.valtatec.ValtatecAndroidActivity", "{\"uid\":7}");
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("{\"uid\":7}", shadowOf(act).getResultIntent().getStringExtra("UNITY_DATA"));
    }

    // U8
    @Test
    public void playRewardAdUnitySendsWatchAdForEachOutcome() throws Exception {
        // No IniApi is called for ads. The WatchAD messages go out under the names set here on
        // UnityApi.
        UnityApi.SetCallBack("GameRoot", "OnNativeMessage");
        AdManage.SetActivity(act);
        // Preloading cannot fetch an ad here, so readiness is 0 and playing sends -1 with an empty
        // payload.
        AdManage.PreloadRewardAd();
        ShadowLooper.idleMainLooper();
        assertEquals(0, AdManage.IsRewardAdReady());
        AdManage.PlayRewardAdUnity(); // AppLovin's ad server is not here
        assertEquals(G + "WatchAD|-1|)", last());

        // The listener is reached in three reflective reads: the static rewardedAd, then its field
        // named "a", then adListener on the object that field holds.
        Object ad = field(AdManage.class, "rewardedAd", null);
        MaxRewardedAdListener l = field(com.applovin.impl.mediation.ads.a.class, "adListener", field(ad.getClass(), "a", ad));
        MaxAd maxAd = proxy(MaxAd.class, "ad1");
        // Being displayed sends nothing. Being rewarded and then hidden sends 1 with the ad's
        // toString. Being hidden with no reward sends -2. A display failure sends -3 with the
        // error's toString.
        l.onAdDisplayed(maxAd);
        l.onUserRewarded(maxAd, null);
        l.onAdHidden(maxAd);
        l.onAdDisplayed(maxAd);
        l.onAdHidden(maxAd); // closed at once, no reward
        l.onAdDisplayFailed(maxAd, proxy(MaxError.class, "err1"));
        assertEquals(Arrays.asList(G + "WatchAD|-1|)", G + "WatchAD|1|ad1)", G + "WatchAD|-2|ad1)", G + "WatchAD|-3|err1)"), unity());
    }
}
