/*
 * Wraps Facebook SDK login and link sharing behind static methods and reports every callback
 * outcome to one IFacebookListener. The host calls SetActivity first, then SetFacebookListener,
 * which initializes the SDK if needed and creates the single CallbackManager. The host Activity
 * forwards its results to onActivityResult so that manager can dispatch them. LoginFacebook and
 * ShareFacebook start the flows, and the registered callbacks read the listener field when a
 * result arrives.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.base.Tools;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookBaseApi {

	private static final String TAG = FacebookBaseApi.class.getSimpleName();

	// 需要外面先调用SetActivity设置Activity
	private static Activity m_mainActivity;
	/**
	 * Built lazily by InitShareFacebook and cleared by OnDestroy; non-null means its share
	 * callback is already registered.
	 */
	private static ShareDialog shareDialog;
	/**
	 * Created once in SetFacebookListener; while it is null, onActivityResult ignores results and
	 * no login callback exists.
	 */
	private static CallbackManager callbackManager;
	/**
	 * Set only by a successful interactive login; LoginFacebook reads the SDK's current token into
	 * a local variable instead.
	 */
	private static AccessToken accessToken;

	public static void SetActivity(Activity activity) {
		m_mainActivity = activity;
	}

	/**
	 * Read permissions requested on each interactive login.
	 */
	private static final String[] PERMISSION = new String[] {
			"public_profile",
			"user_friends",
			"user_gender"
	};

	public interface IFacebookListener {
		void FacebookLoginSucc(String str);

		void FacebookLoginFail(String str);

		void FacebookShareSucc(String str);

		void FacebookShareFail(String str);
	}

	static IFacebookListener mFacebookListener;

	/**
	 * Replaces the listener on every call but registers the login callback only on the first.
	 * Because the callback reads mFacebookListener when a result arrives, a later listener still
	 * receives results.
	 */
	public static void SetFacebookListener(IFacebookListener facebookListener) {
		try {
			mFacebookListener = facebookListener;
			if (callbackManager != null) {
				return;
			}

			// Initialization uses m_mainActivity, so SetActivity must come first; otherwise the
			// exception is caught and logged and callbackManager stays null.
			if (FacebookSdk.isInitialized() == false) {
				FacebookSdk.sdkInitialize(m_mainActivity.getApplicationContext());
			}

			callbackManager = CallbackManager.Factory.create();
			LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					accessToken = loginResult.getAccessToken();
					// The profile load is started but not awaited before the result is reported.
					Profile.fetchProfileForCurrentAccessToken();
					String userId = accessToken.getUserId();
					String token = accessToken.getToken();
					mFacebookListener.FacebookLoginSucc(GetLoginResult(userId, token));
				}

				@Override
				public void onCancel() {
					Log.d(TAG, "login onCancel!");
					mFacebookListener.FacebookLoginFail("LOGIN_CANCELLED");
					Log.d(TAG, "login end!");
				}

				@Override
				public void onError(FacebookException exception) {
					Log.d(TAG, "login onError! exception=" + exception.toString());
					// On an authorization failure the SDK session is logged out before the failure
					// is reported.
					if (exception instanceof FacebookAuthorizationException) {
						LoginManager.getInstance().logOut();
					}
					mFacebookListener.FacebookLoginFail(exception.toString());
				}
			});

		} catch (Exception e) {
			Log.d(TAG, "IniApi Exception:" + e.getMessage());
		}
	}

	/**
	 * For userId "42" and token "abc" the JSON text {"userId":"42","token":"abc"} is converted to
	 * bytes and passed to Tools.GetHexString. A JSONException yields an empty string, which
	 * callers still report as a login success.
	 */
	private static String GetLoginResult(String userId, String token) {
		try {
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("token", token);
			return Tools.GetHexString(json.toString().getBytes());
		} catch (JSONException e) {
			return "";
		}
	}

	/**
	 * Must be called from the host Activity's own onActivityResult, because login and share
	 * results reach their callbacks only through here. Calls made before SetFacebookListener are
	 * dropped.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * An unexpired cached token is reported at once without showing login UI. Otherwise the SDK
	 * login starts and the result arrives later through the callback registered in
	 * SetFacebookListener. Any exception, including one from a missing listener, is only logged.
	 */
	public static void LoginFacebook() {
		Log.d(TAG, "loginFacebook");
		try {
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if ((accessToken != null) && (accessToken.isExpired() == false)) {
				String userId = accessToken.getUserId();
				String token = accessToken.getToken();
				mFacebookListener.FacebookLoginSucc(GetLoginResult(userId, token));
				return;
			}

			LoginManager loginManager = LoginManager.getInstance();
			LoginBehavior behavior = loginManager.getLoginBehavior();
			DefaultAudience defaultAudience = loginManager.getDefaultAudience();
			loginManager.setDefaultAudience(defaultAudience);
			loginManager.setLoginBehavior(behavior);

			loginManager.logInWithReadPermissions(m_mainActivity, Arrays.asList(PERMISSION));
		} catch (Exception e) {
			Log.d(TAG, "loginFacebook Exception:" + e.getMessage());
		}

		Log.d(TAG, "loginFacebook end");
	}

	public static void LogOutFacebook() {
		Log.d(TAG, "logOutFacebook");

		// Clears the SDK session, so the next LoginFacebook call goes through the login UI again.
		LoginManager.getInstance().logOut();
	}

	/**
	 * Creates the share dialog once and hooks its results to the shared callbackManager, so
	 * SetFacebookListener must have run first. It returns early when a dialog already exists or
	 * the SDK is not initialized, leaving the caller to check shareDialog.
	 */
	private static void InitShareFacebook() {
		try {
			if ((shareDialog != null)||(FacebookSdk.isInitialized() == false)) {
				Log.d(TAG, "share onError! error:shareDialog=" + ((shareDialog == null)+ "FacebookSdk.isInitialized() = " + FacebookSdk.isInitialized()));
				return;
			}

			shareDialog = new ShareDialog(m_mainActivity);
			shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(Sharer.Result result) {
					Log.d(TAG, "share onSuccess!");
					// A successful share carries no payload, unlike login.
					mFacebookListener.FacebookShareSucc("");
				}

				@Override
				public void onCancel() {
					Log.d(TAG, "share onCancel!");
					mFacebookListener.FacebookShareFail("SHARE_CANCELLED");
				}

				@Override
				public void onError(FacebookException error) {
					Log.d(TAG, "share onError! error=" + error.toString());
					mFacebookListener.FacebookShareFail(error.toString());
				}
			});
		} catch (Exception e) {
			Log.d(TAG, "InitShareFacebook Exception:" + e.getMessage());
		}
	}

	/**
	 * Each call tries to build the dialog. It stops with only a log line when no dialog exists or
	 * the SDK reports that a link share cannot be shown. A shown dialog reports back through the
	 * share callback.
	 */
	public static void ShareFacebook(String contentUrl) {
		try {
			InitShareFacebook();
			if (shareDialog == null) {
				Log.d(TAG, "shareDialog == null");
				return;
			}

			if (ShareDialog.canShow(ShareLinkContent.class) == false) {
				Log.d(TAG, "shareDialog() canShow = false");
				return;
			}

			// The URL string is parsed as given, and it is the only field set on the share
			// content.
			ShareLinkContent content = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(contentUrl))
					.build();
			shareDialog.show(content);
		} catch (Exception e) {
			Log.d(TAG, "ShareFacebook Exception:" + e.getMessage());
		}

	}

	/**
	 * Dropping the dialog makes the next ShareFacebook build a new one on the activity SetActivity
	 * last stored; the callback manager and listener are kept.
	 */
	public static void OnDestroy() {
		shareDialog = null;
	}
}
