/*
 * Turns CommonDialog into a payment chooser. setData fills the button labels. setListener wraps
 * the caller's one-argument listener in a CommonDialog listener that drops the function id and
 * passes on only the button index.
 */
package com.taltaria;

import android.app.Activity;

import com.base.CommonDialog;

/**
 * The payment choices given in the data ("|" between labels); the index of the chosen one is
 * reported, then the dialog is dismissed.
 */
public class InAppPurchasesDialog extends CommonDialog {

    public interface OnInAppPurchasesClickListener {
        void onInAppPurchasesClick(int result);
    }

    public InAppPurchasesDialog(Activity activity) {
        super(activity);
    }

    public InAppPurchasesDialog setData(String strData) {
        setButtonData(strData);
        return this;
    }

    public InAppPurchasesDialog setListener(final OnInAppPurchasesClickListener listener) {
        // This resolves to the base overload, since the argument is an
        // OnCommonDialogClickListener; the function id the base reports is ignored here.
        setListener(new OnCommonDialogClickListener() {
            @Override
            public void onCommonDialogClick(int iFunID, int iIndex) {
                listener.onInAppPurchasesClick(iIndex);
            }
        });
        return this;
    }
}
