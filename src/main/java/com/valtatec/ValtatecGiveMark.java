/*
 * Drives the Google Play in-app review and a fallback Play Store link. startGiveMark requests
 * review info, then launches the review flow. It reports every outcome to native code through
 * nativeGiveMarkDialog: 0 when the flow completes, -2 when launch fails, -3 when cancelled and -1
 * with 100 plus the error code when the request fails. m_bLoadingReview blocks overlapping
 * requests and is cleared on each of these paths. launchAppDetail opens this app's store page.
 */
package com.valtatec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.safedk.android.utils.Logger;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ValtatecGiveMark {
    private static final String LOG_TAG = "ValtatecGiveMark ";

    private static ReviewManager m_reviewManager;
    private static ReviewInfo reviewInfo;
    /**
     * True from the start of a request until one of the listeners clears it.
     */
    private static boolean m_bLoadingReview = false;
    /**
     * Holds the last request error code; it is only set on the failure branch of the completion
     * listener.
     */
    private static int m_iReviewFlowErr;
    public static Context GetActivity(){
        return (Cocos2dxActivity.getContext());
    }

    public static void InitReviewFlow()
    {
        // Optional, since startGiveMark creates the manager itself when it is still null.
        m_reviewManager = ReviewManagerFactory.create(GetActivity());
    }

    // 启动评价
    public static void startGiveMark() {
        // A call made while a request is in progress is dropped and gets no native callback.
        if(m_bLoadingReview)
            return;

        if(m_reviewManager==null)
        {
            m_reviewManager = ReviewManagerFactory.create(GetActivity());
        }

        m_bLoadingReview = true;
        Task<ReviewInfo> request = m_reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                final ReviewInfo reviewInfo = task.getResult();
                Log.e(LOG_TAG, "inAppReviews Connection success" + reviewInfo);
                // The context must be an Activity for this cast to succeed.
                Task<Void> flow = m_reviewManager.launchReviewFlow((Activity)GetActivity(), reviewInfo);
                flow.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(LOG_TAG, "启动应用内评价弹窗失败 " + e.toString());
                        nativeGiveMarkDialog(-2, 0);
                        m_bLoadingReview = false;
                    }
                });
                flow.addOnSuccessListener(new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        Log.e(LOG_TAG, "启动应用内评价弹窗成功 " + flow.isCanceled() + " " + flow.isComplete());
                        // Code 0 means only that the flow task completed; it does not show whether
                        // the user left a review.
                        nativeGiveMarkDialog(0, 0);
                        m_bLoadingReview = false;
                    }
                });
                flow.addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        Log.e(LOG_TAG, "启动应用内评价弹窗取消 ");
                        nativeGiveMarkDialog(-3, 0);
                        m_bLoadingReview = false;
                    }
                });

            } else {
                // A failed request also reaches the failure listener below, which only logs it, so
                // nativeGiveMarkDialog(-1, ...) is delivered once, from here.
                ReviewException reviewErr = (ReviewException) task.getException();
                // For example, an error code of -2 is reported to native code as iParam1 = 98.
                m_iReviewFlowErr = reviewErr.getErrorCode();
                Log.e(LOG_TAG, "启动应用内评价工作流失败 " + m_iReviewFlowErr );
                nativeGiveMarkDialog(-1, 100+m_iReviewFlowErr);
                m_bLoadingReview = false;
            }
        });


        request.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(LOG_TAG, "启动应用内评价工作流失败2 " + m_iReviewFlowErr);
                // The completion listener above already reported this failure; it is only logged here.
                m_bLoadingReview = false;
            }
        });


    }

    public static void launchAppDetail() {
        String pkg = GetActivity().getPackageName();
        try {
            // An empty package name returns before any intent is built.
            if (TextUtils.isEmpty(pkg)) return;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            // Limits the intent to the Play Store app. If that app is missing, startActivity
            // throws and the catch below only prints the error.
            intent.setPackage("com.android.vending");
            safedk_Context_startActivity(GetActivity(),intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取应用内评价回调
    public static native void nativeGiveMarkDialog(int iResultCode,int iParam1);

    // SafeDK 包装的 startActivity，intent 为空时不启动
    public static void safedk_Context_startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent returns without starting anything.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
