/*
 * Runs the in-app review and falls back to the app's store page. SetActivity must be called first
 * and a listener installed. ReviewFlow then requests review info, LaunchReviewFlow shows the
 * dialog with the same stored manager, and a failure at either step goes to LaunchGooglePlay.
 * Results reach the caller only through the static listener, from the tasks' completion callbacks.
 */
package com.google;

import android.app.Activity;
import android.util.Log;

import com.base.AndroidBaseApi;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

public class GoogleReviewBaseApi {
    private static final String TAG = GoogleReviewBaseApi.class.getSimpleName();

    public interface IGoogleReviewListener{
        public void GoogleReviewSucc(String msg);
        public void GoogleReviewFail(String reason);
    };

    static IGoogleReviewListener mGoogleReviewListener;
    /**
     * Kept static because LaunchReviewFlow must use the manager that produced the ReviewInfo; it
     * is replaced on each ReviewFlow call.
     */
    private static ReviewManager mReviewManager;
    private static Activity m_MainContext;

    public static void SetActivity(Activity mainContext) {
        m_MainContext = mainContext;
    }

    public static void SetGoogleReviewListener(IGoogleReviewListener googleListener) {
        mGoogleReviewListener=googleListener;
    }

    /**
     * isFake selects the testing FakeReviewManager instead of the real one. The try covers only
     * creating the manager and registering the callback; the outcome arrives later, when the task
     * completes.
     */
    public static void ReviewFlow(boolean isFake){
        try {
            if (isFake){
                mReviewManager=new FakeReviewManager(m_MainContext);
            }else {
                mReviewManager = ReviewManagerFactory.create(m_MainContext);
            }
            Task<ReviewInfo> request = mReviewManager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    LaunchReviewFlow(reviewInfo);
                } else {
                    // Fall back to the store page
                    Log.d(TAG, "ReviewFlow Error:" + task.getException().getMessage());
                    LaunchGooglePlay();
                }
            });
        } catch(Exception e){
            Log.d(TAG, "ReviewFlow Exception:" + e.getMessage());
            LaunchGooglePlay();
        }
    }

    private static void LaunchReviewFlow(final ReviewInfo reviewInfo){
        try {
            Task<Void> flow = mReviewManager.launchReviewFlow(m_MainContext, reviewInfo);
            // A successful task is reported as success with an empty message; a failed one falls
            // back to the store page instead of reporting failure.
            flow.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    mGoogleReviewListener.GoogleReviewSucc("");
                } else {
                    Log.d(TAG, "launchReviewFlow Error:" + task.getException().getMessage());
                    LaunchGooglePlay();
                }
            });
        } catch(Exception e){
            Log.d(TAG, "launchReviewFlow Exception:" + e.getMessage());
            LaunchGooglePlay();
        }
    }

    /**
     * Builds the store page address from this app's own package name. Opening it counts as
     * success; only an exception while opening it, or one thrown by the success call, is reported
     * as failure with its message.
     */
    private static void LaunchGooglePlay(){
        try {
            AndroidBaseApi.OpenBrowser("https://play.google.com/store/apps/details?id=" + AndroidBaseApi.GetSelfPackageName());
            mGoogleReviewListener.GoogleReviewSucc("");
        } catch(Exception e){
            Log.d(TAG, "launchReviewFlow Exception:" + e.getMessage());
            mGoogleReviewListener.GoogleReviewFail(e.getMessage());
        }
    }
}
