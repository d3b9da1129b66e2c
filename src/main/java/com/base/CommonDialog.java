/*
 * The setters chain and must be called before the dialog is first shown, because onCreate reads
 * the fields once to build the view. onCreate builds a vertical layout in code: the message comes
 * first, then one button per label, so button i is child i+1. Each click handler captures its own
 * index, dismisses the dialog, and then calls the listener if one is set.
 */
package com.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with one button for each label of the button data ("|" between labels). A click
 * dismisses the dialog and reports the function id with the button's index, counting from 0.
 */
public class CommonDialog extends Dialog {
    private static final String TAG = "CommonDialog ";

    /**
     * Passed back unchanged to the listener; it stays 0 when setFunID is never called.
     */
    private int m_iFunID;
    /**
     * Empty defaults let onCreate run with no setters called, giving an empty message and no
     * buttons.
     */
    private String m_strMessage = "";
    private String m_strButtonData = "";
    /**
     * Optional; with no listener set, a click still dismisses the dialog.
     */
    private OnCommonDialogClickListener mListener;

    public interface OnCommonDialogClickListener {
        void onCommonDialogClick(int iFunID, int iIndex);
    }

    public CommonDialog(Activity activity) {
        super(activity);
    }

    public CommonDialog setFunID(int iFunID) {
        m_iFunID = iFunID;
        return this;
    }

    public CommonDialog setMessage(String strMessage) {
        m_strMessage = strMessage;
        return this;
    }

    public CommonDialog setButtonData(String strButtonData) {
        m_strButtonData = strButtonData;
        return this;
    }

    public CommonDialog setListener(OnCommonDialogClickListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(getContext());
        message.setText(m_strMessage);
        layout.addView(message);

        // The empty check matters because "".split would give one empty label and so one blank
        // button. split takes a regex, so the bar is escaped. "a|b" gives two labels, "a||b" gives
        // an empty middle label, and the trailing empty label of "a|" is dropped by split.
        String[] labels = Tools.strIsNullOrEmpty(m_strButtonData) ? new String[0] : m_strButtonData.split("\\|");
        for (int i = 0; i < labels.length; i++) {
            // A final copy made on each pass, so every handler reports its own index and not the
            // loop's final value.
            final int iIndex = i;
            Button button = new Button(getContext());
            button.setText(labels[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick funID=" + m_iFunID + ",index=" + iIndex);
                    // Dismissed before the listener runs, so the dialog is already closing when
                    // the caller reacts to the click.
                    dismiss();
                    if (mListener != null) {
                        mListener.onCommonDialogClick(m_iFunID, iIndex);
                    }
                }
            });
            layout.addView(button);
        }
        setContentView(layout);
    }
}
