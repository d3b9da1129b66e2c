/*
 * One instance is created only for portrait, and its constructor registers a global-layout
 * listener on the given view. On every layout pass the listener re-measures the window's visible
 * frame. It changes the view's height only when that measure differs from the height it last
 * applied.
 */
package com.base;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps a frame of a full-screen window above the soft keyboard: on each global layout the
 * window's visible height is measured, and when it changed the frame gets that height less top.
 */
public class AndroidBug5497Workaround {
    private final View mChildOfContent;
    private final int mTop;
    /**
     * Starts at 0, so the first pass that measures a nonzero visible height always resizes. Later
     * passes compare against the last height that was applied.
     */
    private int usableHeightPrevious;

    public static void assistActivity(View content, int top, boolean portrait) {
        if (portrait) {
            // The caller keeps no reference to the instance; the registered listener holds it, so
            // it lives as long as the view tree observer keeps that listener.
            new AndroidBug5497Workaround(content, top);
        }
    }

    private AndroidBug5497Workaround(View content, int top) {
        mChildOfContent = content;
        mTop = top;
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Example: a visible frame with top 80 and bottom 1200 gives 1120; with mTop 80, the
        // view's height becomes 1040.
        int usableHeightNow = r.bottom - r.top;
        if (usableHeightNow != usableHeightPrevious) {
            ViewGroup.LayoutParams p = mChildOfContent.getLayoutParams();
            p.height = usableHeightNow - mTop;
            // Setting the layout params alone does not re-lay out the view; requestLayout makes
            // the new height take effect.
            mChildOfContent.requestLayout();
            // The height is recorded here, so the layout pass this request causes measures the
            // same height and does nothing, which stops a resize loop.
            usableHeightPrevious = usableHeightNow;
        }
    }
}
