/*
 * Signs the user in with a Google account and reports the account id, ID token and display name as
 * an encoded JSON string. Call order is SetActivity, then SetGoogleSignInListener to build the
 * client, then GoogleSignIn; an interactive sign-in finishes only when the host activity forwards
 * its result to onActivityResult. A successful interactive sign-in saves the account in private
 * preferences, which onActivityResult reuses when sign-in fails and GoogleSignOut clears. Every
 * outcome reaches the caller through the static listener.
 */
package com.google;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.base.Tools;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.neptune.unityandroidcoreplugin.R;
import com.safedk.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInBaseApi {
    private static final String TAG = GoogleSignInBaseApi.class.getSimpleName();

    public interface IGoogleSignInListener{
        public void GoogleSignInSucc(String loginResult);
        public void GoogleSignInFail(String reason);
    };

    /**
     * Request code passed with the sign-in intent; onActivityResult ignores results carrying any
     * other code.
     */
    private static final int RC_SIGN_IN = 2018112001;
    static IGoogleSignInListener mGoogleSignInListener;
    private static Activity m_MainContext;
    private static GoogleSignInClient mGoogleSignInClient;

    public static void SetActivity(Activity mainContext) {
        m_MainContext = mainContext;
    }

    /**
     * Builds the client requesting email, account id and an ID token for the server client id
     * resource, so m_MainContext must already be set; this client is reused by sign-in and
     * sign-out.
     */
    public static void SetGoogleSignInListener(IGoogleSignInListener googleListener) {
        mGoogleSignInListener=googleListener;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(m_MainContext.getString(R.string.server_client_id))
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(m_MainContext, gso);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            try {
                try {
                    // getResult rethrows a sign-in error as ApiException, whose status code picks
                    // the branch below.
                    GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                    Log.d(TAG, account.getEmail());
                    Log.d(TAG, account.getId());
                    Log.d(TAG, "" + account.getDisplayName());
                    SharedPreferences shared = m_MainContext.getSharedPreferences("OCEANWAR", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor edit = shared.edit();
                    edit.putString("GPID", account.getId());
                    edit.putString("GPIDTOKEN", account.getIdToken());
                    edit.putString("GPDISPLAYNAME", account.getDisplayName());
                    // commit writes synchronously, so the saved account is in place before success
                    // is reported.
                    edit.commit();
                    mGoogleSignInListener.GoogleSignInSucc(GetLoginResult(account.getId(),account.getIdToken(),account.getDisplayName()));
                } catch (ApiException e) {
                    Log.d(TAG, "onActivityResult ApiException:" + e.getMessage());
                    if(e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED){
                        mGoogleSignInListener.GoogleSignInFail("SIGN_IN_CANCELLED");
                    }else if(e.getStatusCode()==GoogleSignInStatusCodes.SIGN_IN_FAILED){
                        // Fall back to the last stored account
                        SharedPreferences shared = m_MainContext.getSharedPreferences("OCEANWAR", Activity.MODE_PRIVATE);
                        String id = shared.getString("GPID", null);
                        String idToken = shared.getString("GPIDTOKEN", null);
                        String displayName = shared.getString("GPDISPLAYNAME", null);
                        // A missing display name is allowed, as GetLoginResult then leaves that
                        // key out; id and token are both required.
                        if (id == null || idToken == null) {
                            mGoogleSignInListener.GoogleSignInFail(e.getMessage());
                        }else {
                            mGoogleSignInListener.GoogleSignInSucc(GetLoginResult(id, idToken, displayName));
                        }
                    }else{
                        mGoogleSignInListener.GoogleSignInFail(e.getMessage());
                    }
                }
                Log.d(TAG, "login end!");
            } catch(Exception e){
                Log.d(TAG, "onActivityResult Exception:" + e.getMessage());
                mGoogleSignInListener.GoogleSignInFail(e.getMessage());
            }
        }
    }

    /**
     * Example: id "123", token "t", displayName null gives {"id":"123","idToken":"t"}, because
     * JSONObject.put with a null value removes the key; that text's bytes then go to
     * Tools.GetHexString. A JSONException yields an empty string, which callers still pass on as a
     * success result.
     */
    private static String GetLoginResult(String id,String idToken,String displayName){
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("id",id);
            jsonObj.put("idToken",idToken);
            jsonObj.put("displayName",displayName);
            return Tools.GetHexString(jsonObj.toString().getBytes());
        } catch(JSONException e){
            return "";
        }
    }

    /**
     * Chooses among three paths: no cached account starts interactive sign-in, an expired one
     * tries a silent refresh, and a valid one is reported at once from the cache.
     */
    public static void GoogleSignIn() {
        try {
            Log.d(TAG, "GoogleSignIn");
            // Check for existing Google Sign In account, if the user is already signed in
            // the GoogleSignInAccount will be non-null.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(m_MainContext);
            if(account==null)
            {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // Nothing is reported here; the outcome comes later through onActivityResult with
                // RC_SIGN_IN.
                StartActivityForResult(m_MainContext, signInIntent, RC_SIGN_IN);
            }else if(account.isExpired()) {
                // The cached ID token has expired: refresh it silently, or sign in again
                mGoogleSignInClient.silentSignIn().addOnCompleteListener(m_MainContext, new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        // Registered with the activity, so this callback is dropped if the
                        // activity stops first. A failed refresh falls back to the interactive
                        // flow, whose result arrives in onActivityResult.
                        if (task.isSuccessful()) {
                            GoogleSignInAccount fresh = task.getResult();
                            mGoogleSignInListener.GoogleSignInSucc(GetLoginResult(fresh.getId(), fresh.getIdToken(), fresh.getDisplayName()));
                        } else {
                            StartActivityForResult(m_MainContext, mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
                        }
                    }
                });
            }else {
                // A valid cached account is reported without contacting the server and without
                // being saved to preferences.
                mGoogleSignInListener.GoogleSignInSucc(GetLoginResult(account.getId(), account.getIdToken(), account.getDisplayName()));
            }
            Log.d(TAG, "loginGoogle end");
        } catch(Exception e){
            // Reports the fixed reason SIGN_IN_EXCEPTION; the exception's own message is only
            // logged.
            Log.d(TAG, "loginGoogle Exception:" + e.getMessage());
            mGoogleSignInListener.GoogleSignInFail("SIGN_IN_EXCEPTION");
        }
    }

    /**
     * Nothing is reported to the listener; the preference keys are cleared before the client
     * sign-out starts, and its completion only logs.
     */
    public static void GoogleSignOut(){
        try {
            Log.d(TAG, "GoogleSignOut");
            // The stored account is no longer a fallback for a failed sign-in
            m_MainContext.getSharedPreferences("OCEANWAR", Activity.MODE_PRIVATE).edit().remove("GPID").remove("GPIDTOKEN").remove("GPDISPLAYNAME").commit();
            mGoogleSignInClient.signOut().addOnCompleteListener(m_MainContext, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Log.d(TAG, "GoogleSignOut onComplete");
                }
            });
        } catch(Exception e){
            Log.d(TAG, "GoogleSignOut Exception:" + e.getMessage());
        }
    }

    /**
     * Lifecycle hooks for the host activity; both only log.
     */
    public static void onStart(){
        Log.d(TAG, "onStart");
    }

    public static void onStop(){
        Log.d(TAG, "onStop");
    }

    // Logged wrapper around Activity.startActivityForResult that skips a null intent
    public static void StartActivityForResult(Activity activity, Intent intent, int requestCode) {
        // Logs a fixed marker before the call, whether or not the intent is null.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
