/*
 * Shows a non-cancellable Android dialog whose layout and views are looked up by name at runtime.
 * It is either a spinner with a message or a horizontal bar with byte counts and a percentage. The
 * theme given to the constructor decides which views onCreate binds. setProgress only updates the
 * bar views, so it does nothing for the spinner theme.
 */
package com.ixlanor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.Tools;

public class CustomProgressDialog extends Dialog {
    /**
     * 0 selects the circle layout; any other value selects the horizontal layout and its progress
     * views.
     */
    private int theme;//circle 0  / hor 1

    private Activity activity;

    private TextView tvDialogMessage;
    private TextView tvDialogTitle;
    private TextView tvDialogProgressPercent;
    private TextView tvDialogProgressNumber;
    private ProgressBar pbDialogProgress;


    protected CustomProgressDialog(Activity context) {
        super(context);
        this.theme = 0;
        activity = context;
    }

    protected CustomProgressDialog(Activity context,int theme) {
        super(context);
        this.theme = theme;
        activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Names are resolved through Tools, so these layout and ID names must exist in the app's
        // resources.
        setContentView(Tools.getLayout(activity, (theme == 0 ? "layout_dialog_progress_circle" : "layout_dialog_progress_hor")));
        if (theme == 0) {
            tvDialogMessage = findViewById(Tools.getID(activity, "tv_dialog_message"));
        } else {
            tvDialogTitle = findViewById(Tools.getID(activity, "tv_dialog_title"));
            tvDialogProgressPercent = findViewById(Tools.getID(activity, "tv_dialog_progress_percent"));
            tvDialogProgressNumber = findViewById(Tools.getID(activity, "tv_dialog_progress_number"));
            pbDialogProgress = findViewById(Tools.getID(activity, "pb_dialog_progress"));
            // A max of 100 matches the percentage that setProgress computes.
            pbDialogProgress.setMax(100);
        }
    }

    @Override
    public void show() {
        super.show();
        // These are set after super.show(), so while the dialog is shown neither back presses nor
        // outside touches dismiss it.
        setCancelable(false);//Dialog不可取消
        setCanceledOnTouchOutside(false);
    }

    public void setProgress(long currentSize, long totalSize) {
        // The bar views are null until onCreate has run, so this must only be called after the
        // dialog has been shown.
        if (theme == 1) {
            tvDialogProgressPercent.setText(formatFileSize(currentSize) + "/" + formatFileSize(totalSize));
            // Multiplying before dividing keeps integer precision: 512 of 2048 gives 51200 / 2048
            // = 25, shown as "25%". A totalSize of zero throws, because long division by zero is
            // not allowed.
            tvDialogProgressNumber.setText( (int)(currentSize * 100 / totalSize) +"%");
            pbDialogProgress.setProgress( (int)(currentSize * 100 / totalSize));
        }
    }

    public String formatFileSize(Long fileS) {//传入B格式返回KB  MB  GB
        String fileSizeString = "";
        // Auto-unboxing means a null argument throws. Sizes under 1024 stay in bytes ("1023B"),
        // while 1536 becomes 1536 / 1024 = "1.50KB". String.format uses the default locale, so the
        // decimal separator can differ.
        if (1024L > fileS) {
            fileSizeString = fileS.toString() + "B";
        } else if (1024L * 1024L > fileS && fileS >= 1024L ) {
            fileSizeString = String.format("%.2f", (double) fileS / 1024) + "KB";
        } else if (1024L*1024L *1024L> fileS && fileS >= 1024L * 1024L) {
            fileSizeString = String.format("%.2f", (double) fileS / (1024*1024)) + "MB";
        } else if (fileS >= 1024L*1024L *1024L) {
            fileSizeString = String.format("%.2f", (double) fileS / (1024*1024*1024)) + "GB";
        }
        return fileSizeString;
    }
}
