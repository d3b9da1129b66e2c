/*
 * Runs one in-app purchase at a time and reports its outcome through a registered listener.
 * SetupBilling first checks the saved success file for a completed purchase the caller has not yet
 * confirmed, and replays that purchase instead of starting a new one. Otherwise it records the
 * order and product ids, and Purchase builds a fresh BillingHelper whose callback,
 * mBillingListener, turns the result into a JSON payload, saves successes to the file and clears
 * the ids. StopBilling with "0" deletes that file once the caller has handled the order.
 * SetActivity and SetInAppPurchasesListener must be called before SetupBilling, because both
 * values are used without null checks.
 */
package com.taltaria;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.vending.billing.BillingHelper;
import com.base.AndroidBaseApi;
import com.base.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class InAppPurchasesBaseApi {
    private static final String TAG = InAppPurchasesBaseApi.class.getSimpleName() + " ";
    /**
     * Only one helper is referenced at a time: each Purchase call destroys the previous one before
     * creating a replacement.
     */
    static BillingHelper billingHelper = null;
    static IInAppPurchasesListener mInAppPurchasesListener = null;
    static Activity mainActivity = null;
    /**
     * Order and product ids of the purchase in flight. Both are reset to empty after every billing
     * response and in onDestroy, which lets the same order id be tried again later.
     */
    public static String orderId = "";
    public static String productId = "";

    public static void SetInAppPurchasesListener(IInAppPurchasesListener mListener) {
        mInAppPurchasesListener = mListener;
    }

    public static void SetActivity(Activity activity) {
        mainActivity = activity;
    }

    /**
     * Example: if a success record is still on disk, getUnFinishedOrderStatus replays it to the
     * listener and returns 1, so no billing flow starts. A second call with the same order id
     * while the first is still in flight stops at the duplicate check.
     */
    public static void SetupBilling(String szOrderId, String szProductId) {
        try {
            if (getUnFinishedOrderStatus() > 0) return;
            // An empty szOrderId equals the reset value and is ignored. A null one throws here and
            // is reported as a failure by the catch below.
            if (szOrderId.equals(orderId)) return;
            orderId = szOrderId;
            productId = szProductId;
            Purchase();
        } catch (Exception e) {
            Log.d(TAG, "SetupBilling Error " + e.getMessage());
            // The failure payload is JSON holding orderId and error, passed through
            // Tools.GetHexString before it reaches the listener. This is the same shape the
            // billing callback uses.
            String errMsg = SavePayFailReason(szOrderId, "SetupBilling Error " + e.getMessage(), "SetupBilling Exception");
            mInAppPurchasesListener.PurchaseFail(Tools.GetHexString(errMsg.getBytes()));
        }
    }

    /**
     * Relies on SetupBilling having set the static productId and orderId. The outcome arrives
     * later in mBillingListener.
     */
    public static void Purchase() {
        Log.d(TAG, "Start Purchase");
        if (billingHelper != null) {
            billingHelper.destroy();
            billingHelper = null;
        }
        billingHelper = new BillingHelper(mainActivity);
        billingHelper.enableDebugLogging(false);
        //-------------------------------------------------------------------
        Log.d(TAG, "Starting setup.");
        billingHelper.startSetup(productId, orderId, mBillingListener);
    }

    /**
     * strData "0" means the caller has finished with the saved order, so the success record is
     * deleted and a later SetupBilling starts a new flow instead of replaying it. Any other value
     * keeps the record.
     */
    public static void StopBilling(String strData) {
        try {
            if (strData.equals("0")) deletePayOrder();
            onDestroy();
        } catch (Exception e) {
        }
    }

    /**
     * Also clears the order ids, so the next SetupBilling is not stopped by the duplicate-order
     * check.
     */
    public static void onDestroy() {
        try {
            if (billingHelper != null) {
                billingHelper.destroy();
            }
            onResetOrder();
        } catch (Exception e) {
        }
    }

    private static void onResetOrder() {
        orderId = "";
        productId = "";
    }

    /**
     * Receives the outcome of the billing flow. Each branch builds a payload, calls the listener
     * once and then resets the order ids, so a new purchase can start afterwards.
     */
    static BillingHelper.OnBillingListener mBillingListener = new BillingHelper.OnBillingListener() {
        @Override
        public void onBillingResponse(BillingResult billingResult, Purchase purchase) {
            Log.d(TAG, "Billing Response.");
            if (billingResult == null) {
                // The failure reason can still use orderId because the reset happens only after
                // the listener call.
                String strObj = SavePayFailReason(orderId, "billingResult == null", "billingResult == null");
                mInAppPurchasesListener.PurchaseFail(Tools.GetHexString(strObj.getBytes()));
                onResetOrder();
                return;
            }
            int nResult = billingResult.getResponseCode();
            String message = billingResult.getDebugMessage();
            Log.d(TAG, "onBillingResponse: " + nResult + " " + message);
            if (nResult != BillingClient.BillingResponseCode.OK) {
                // SavePayFailReason uses the debug message when it is non-null and otherwise the
                // fallback text. Example: response code 1 with a null message gives
                // {"orderId":"...","error":"BillingResponseCode:1"}.
                String strObj = SavePayFailReason(orderId, message, "BillingResponseCode:" + nResult);
                mInAppPurchasesListener.PurchaseFail(Tools.GetHexString(strObj.getBytes()));
                onResetOrder();
                return;
            }

            if (purchase == null) {
                String strObj = SavePayFailReason(orderId, message, "purchase == null");
                mInAppPurchasesListener.PurchaseFail(Tools.GetHexString(strObj.getBytes()));
                onResetOrder();
                return;
            }
            // A mismatch between the purchase's account id and the requested orderId is only
            // logged; the flow still continues as a success.
            if (!purchase.getAccountIdentifiers().getObfuscatedAccountId().equals(orderId)) {
                Log.d(TAG, "orderId:" + orderId + ",developerPayload:" + purchase.getAccountIdentifiers().getObfuscatedAccountId() + "");
            }

            // The saved and reported orderId comes from the purchase itself, not from the static
            // field. The record is written before the listener is called, so if the process stops
            // between the two steps the purchase is replayed on the next SetupBilling.
            String strObj = SavePaySuccOrder(purchase.getAccountIdentifiers().getObfuscatedAccountId(), purchase.getOriginalJson(), purchase.getSignature());
            mInAppPurchasesListener.PurchaseSucc(Tools.GetHexString(strObj.getBytes()));
            onResetOrder();
        }
    };

    /**
     * Removes the saved success record; a missing file is not treated as an error.
     */
    public static void deletePayOrder() {
        try {
            String strDataFileName = AndroidBaseApi.GetSDResPath() + "purchase.cf";
            File file = new File(strDataFileName);
            if (file.exists()) {
                file.delete();
                Log.d(TAG, "deletePayOrder");
            }
        } catch (Exception e) {
            Log.d(TAG, "deletePayOrder Error " + e.getMessage());
        }
    }

    /**
     * Returns 1 after replaying the file's raw JSON to PurchaseSucc, but only when the record
     * holds a non-empty orderId, originalJson and signature. Returns 0 when the file is absent,
     * incomplete or unreadable, including on JSON parse errors. The file stays in place, so every
     * call replays it again until deletePayOrder removes it.
     */
    public static int getUnFinishedOrderStatus() {
        try {
            String strDataFileName = AndroidBaseApi.GetSDResPath() + "purchase.cf";
            File file = new File(strDataFileName);
            if (file.exists()) {
                FileInputStream input = new FileInputStream(file);
                byte[] buffer = new byte[input.available()];
                input.read(buffer);
                input.close();
                String strObj = new String(buffer, "UTF-8");
                Log.d(TAG, "getUnFinishedOrderStatus Success " + strObj);
                JSONObject json = new JSONObject(strObj);
                // has alone would accept empty strings, hence the added length checks.
                if (json.has("orderId")
                        && json.has("originalJson")
                        && json.has("signature")
                        && json.optString("orderId").length() > 0
                        && json.optString("originalJson").length() > 0
                        && json.optString("signature").length() > 0) {
                    mInAppPurchasesListener.PurchaseSucc(Tools.GetHexString(strObj.getBytes()));
                    return 1;
                }
            }
            return 0;
        } catch (Exception e) {
            Log.d(TAG, "getUnFinishedOrderStatus Error " + e.getMessage());
            return 0;
        }
    }

    /**
     * Builds the success JSON and writes it to purchase.cf only when no record exists yet, so an
     * earlier record is never overwritten. The JSON is returned either way, or an empty string if
     * building it throws.
     */
    private static String SavePaySuccOrder(String orderId, String originalJson, String signature) {
        String pay_info = "";
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("originalJson", originalJson);
            json.put("signature", signature);
            pay_info = json.toString();
            String strDataFileName = AndroidBaseApi.GetSDResPath() + "purchase.cf";
            File file = new File(strDataFileName);
            if (!file.exists()) {
                file.createNewFile();
                FileOutputStream output = new FileOutputStream(file, false);
                output.write(pay_info.getBytes("UTF-8"));
                output.close();
                Log.d(TAG, "GetSDResPath=" + AndroidBaseApi.GetSDResPath());
                Log.d(TAG, "SavePaySuccOrder Success " + orderId + "|" + originalJson + "|" + signature);
            }
        } catch (Exception e) {
            Log.d(TAG, "SavePaySuccOrder Error " + e.getMessage());
        }
        return pay_info;
    }

    /**
     * Returns {"orderId":...,"error":...}, where error is szError when non-null and szError2
     * otherwise; a null orderId leaves that key out. Returns an empty string only if building the
     * JSON throws.
     */
    private static String SavePayFailReason(String orderId, String szError, String szError2) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("error", szError != null ? szError : szError2);
            return json.toString();
        } catch (Exception e) {
            Log.d(TAG, "SavePayFailReason Error " + e.getMessage());
        }
        return "";
    }

    /**
     * Both callbacks receive the JSON payload after it has gone through Tools.GetHexString.
     */
    public interface IInAppPurchasesListener {
        void PurchaseSucc(String strData);

        void PurchaseFail(String strData);
    }
}
