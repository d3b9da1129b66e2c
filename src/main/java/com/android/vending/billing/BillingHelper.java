/*
 * Drives the Play Billing client through one purchase of a single in-app product, then consumes
 * it. startSetup stores the product id, payload and listener and connects, and the callbacks chain
 * from there: onBillingSetupFinished, then onProductDetailsResponse when the details are not
 * cached, then queryPurchases. That last step either consumes a purchased but unacknowledged
 * purchase or launches the purchase flow, whose result comes back through onPurchasesUpdated into
 * processPurchases and consumeAsync. Every outcome is reported through the one OnBillingListener,
 * and productDetailsMap keeps product details from one setup to the next.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsParams.Product;
import com.android.billingclient.api.QueryPurchasesParams;
import com.base.AndroidBaseApi;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The client calls back into this object for connection setup, product details and purchase
 * updates, so these three overrides are where the asynchronous chain continues.
 */
public class BillingHelper implements BillingClientStateListener, ProductDetailsResponseListener, PurchasesUpdatedListener {
    private final String TAG = "BillingHelper";

    private Activity activity;
    private BillingClient billingClient;
    /**
     * productId and payload come from the latest startSetup and are read later by callbacks, so a
     * second startSetup before the chain finishes changes which product is bought and which
     * payload is attached.
     */
    private String productId;
    private String payload;
    /**
     * Set only in startSetup, yet every failure path calls it, so startSetup must run before any
     * other public method is used.
     */
    private OnBillingListener onBillingListener;

    /**
     * Gates only the file copy in DebugLog; logcat output is written whatever this flag holds.
     */
    private boolean mDebugLog = false;

    /**
     * The purchase argument is non-null only when a consume or acknowledge succeeds; every other
     * report passes null with a result code and message.
     */
    public interface OnBillingListener {
        void onBillingResponse(BillingResult billingResult, Purchase purchase);
    }

    public BillingHelper(Activity activity) {
        this.activity = activity;
    }

    public void enableDebugLogging(boolean enabled) {
        mDebugLog = enabled;
    }

    /**
     * Pending purchases are enabled for one-time products, so purchases can arrive in the PENDING
     * state, which consumeAsync and acknowledgePurchase skip because they require PURCHASED.
     */
    public void create() {
        Logd(TAG, "ON_CREATE");

        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    /**
     * billingClient must already exist, through create or startSetup. The field is not cleared, so
     * a later startSetup keeps this instance and calls startConnection on it again instead of
     * building a new one.
     */
    public void destroy() {
        Logd(TAG, "ON_DESTROY");

        if (billingClient.isReady()) {
            Logd(TAG, "BillingClient can only be used once -- closing connection");

            billingClient.endConnection();
        }
    }

    /**
     * When the client is already connected, onBillingSetupFinished is called directly with a built
     * OK result. The chain then runs at once on the caller's thread instead of waiting for a
     * connection callback.
     */
    public void startSetup(String productId, String payload, OnBillingListener onBillingListener) {
        Logd(TAG, "ON_START_SETUP");

        this.productId = productId;
        this.payload = payload;
        this.onBillingListener = onBillingListener;

        Logd(TAG, "startSetup: " + productId + " " + payload);

        // The client is built lazily, so a caller may skip create and start with startSetup.
        if (billingClient == null) {
            create();
        }

        if (!billingClient.isReady()) {
            Logd(TAG, "BillingClient: Start connection...");

            billingClient.startConnection(this);
        } else {
            onBillingSetupFinished(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build());
        }
    }

    /**
     * Passes this object as the listener, so the results land in onProductDetailsResponse, which
     * caches them and moves on to queryPurchases.
     */
    public void queryProductDetails(List<Product> productList) {
        Logd(TAG, "queryProductDetails");

        if (!billingClient.isReady()) {
            onBillingListener.onBillingResponse(BillingResult.newBuilder()
                .setResponseCode(BillingResponseCode.SERVICE_DISCONNECTED)
                .setDebugMessage("Play Store service is not connected now - potentially transient state.")
                .build(), null);
            return;
        }

        Logi(TAG, "queryProductDetailsAsync");

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
    }

    /**
     * Only INAPP purchases are queried. The callback either finishes an existing purchase or
     * starts a new one for productId; it never does both.
     */
    public void queryPurchases() {
        Logd(TAG, "queryPurchases");

        if (!billingClient.isReady()) {
            Loge(TAG, "queryPurchases: BillingClient is not ready");
            onBillingListener.onBillingResponse(BillingResult.newBuilder()
                    .setResponseCode(BillingResponseCode.SERVICE_DISCONNECTED)
                    .setDebugMessage("Play Store service is not connected now - potentially transient state.")
                    .build(), null);
            return;
        }

        Logd(TAG, "queryPurchases: INAPP");

        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchase) {
                // With no owned purchases there is nothing to finish, so the flow starts for
                // productId. If its details were never cached, the map returns null and
                // launchBillingFlow reports ITEM_UNAVAILABLE.
                if (billingResult == null || purchase.size() == 0) {
                    // Handle null purchase list
                    Logi(TAG, "queryPurchases: null purchase result");

                    launchBillingFlow(productDetailsMap.get(productId));
                    return;
                }

                // Process pending purchases that are purchased but not yet acknowledged
                for (Purchase p : purchase) {
                    // One purchased but unacknowledged entry is enough to hand the whole list to
                    // processPurchases and skip the flow. For example, a list holding a PENDING
                    // purchase and an unacknowledged PURCHASED one is passed in full, and
                    // consumeAsync then consumes only the second. Entries are not filtered by
                    // productId here.
                    if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !p.isAcknowledged()) {
                        processPurchases(purchase);
                        return;
                    }
                }

                // Reached when every purchase is already acknowledged or not yet PURCHASED, so a
                // new purchase is started.
                launchBillingFlow(productDetailsMap.get(productId));
            }
        });
    }

    /**
     * A null list is logged and then skips the loop, so nothing reaches the listener in that case.
     */
    private void processPurchases(List<Purchase> purchaseList) {
        if (purchaseList != null) {
            Logd(TAG, "processPurchases: " + purchaseList.size() + " purchase(s)");
        } else {
            Logd(TAG, "processPurchases: with no purchases");
        }

        // isUnchangedPurchaseList returns false, so this branch is never taken and every list goes
        // on to the loop.
        if (isUnchangedPurchaseList(purchaseList)) {
            Logd(TAG, "processPurchases: Purchase list has not changed");

            onBillingListener.onBillingResponse(BillingResult.newBuilder()
                    .setResponseCode(BillingResponseCode.ERROR)
                    .setDebugMessage("Optimize to avoid updates with identical data.")
                    .build(), null);
            return;
        }

        if (purchaseList != null) {
            // Each purchase is consumed rather than merely acknowledged, so the product can be
            // bought again. The listener hears once per purchase that consumeAsync actually sends
            // to the client.
            for (Purchase purchase : purchaseList) {
                Logd(TAG, "processPurchases: " + purchase.getAccountIdentifiers().getObfuscatedAccountId());

                // Log
                Logd(TAG, "processPurchases: " + purchase.getOriginalJson());
                Logd(TAG, "processPurchases: " + purchase.getSignature());

                consumeAsync(purchase);
            }
        }
    }

    /**
     * Always returns false, so every list is treated as new whatever it contains.
     */
    private boolean isUnchangedPurchaseList(List<Purchase> purchaseList) {
        Logd(TAG, "isUnchangedPurchaseList: Optimize to avoid updates with identical data");

        return false;
    }

    /**
     * The returned code only describes whether the purchase dialog could be launched; the purchase
     * result itself arrives later in onPurchasesUpdated. Both failure paths notify the listener
     * and also return the same code.
     */
    public int launchBillingFlow(ProductDetails productDetails) {
        Logd(TAG, "launchBillingFlow");

        if (!billingClient.isReady()) {
            Loge(TAG, "launchBillingFlow: BillingClient is not ready");
            onBillingListener.onBillingResponse(BillingResult.newBuilder()
                    .setResponseCode(BillingResponseCode.SERVICE_DISCONNECTED)
                    .setDebugMessage("Play Store service is not connected now - potentially transient state.")
                    .build(), null);
            return BillingResponseCode.SERVICE_DISCONNECTED;
        }

        if (productDetails == null) {
            Loge(TAG, "launchBillingFlow: ProductDetails is null");

            onBillingListener.onBillingResponse(BillingResult.newBuilder()
                    .setResponseCode(BillingResponseCode.ITEM_UNAVAILABLE)
                    .setDebugMessage("Requested product is not available for purchase.")
                    .build(), null);
            return BillingResponseCode.ITEM_UNAVAILABLE;
        }

        Logd(TAG, "launchBillingFlow: " + productDetails.getProductId());

        // One product per flow; the list always holds exactly one entry.
        List<ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());

        // payload is attached as the purchase's account identifier, which processPurchases later
        // logs back from each purchase through getAccountIdentifiers.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(payload)
                .build();

        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);

        int billingResponse = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logd(TAG, "launchBillingFlow: BillingResponse " + billingResponse + " " + debugMessage);

        return billingResponse;
    }

    /**
     * Reports through the listener only when the client is disconnected or when the consume
     * request completes.
     */
    public void consumeAsync(Purchase purchase) {
        Logd(TAG, "consumeAsync");

        if (!billingClient.isReady()) {
            Loge(TAG, "consumeAsync: BillingClient is not ready");
            onBillingListener.onBillingResponse(BillingResult.newBuilder()
                    .setResponseCode(BillingResponseCode.SERVICE_DISCONNECTED)
                    .setDebugMessage("Play Store service is not connected now - potentially transient state.")
                    .build(), null);
            return;
        }

        // If we've already acknowledged the purchase, no need to do it again.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged()) {
            return;
        }

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // On OK a fresh OK result is reported with the purchase captured from the parameter; on
        // failure the client's own result is forwarded with a null purchase.
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                int billingResponse = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Logd(TAG, "onConsumeResponse: " + billingResponse + " " + debugMessage + " " + purchaseToken);

                if (billingResponse == BillingResponseCode.OK) {
                    onBillingListener.onBillingResponse(BillingResult.newBuilder()
                            .setResponseCode(BillingResponseCode.OK).build(), purchase);
                } else {
                    onBillingListener.onBillingResponse(billingResult, null);
                }
            }
        });
    }

    /**
     * Has the same guards and reporting as consumeAsync but acknowledges without consuming, so the
     * product stays owned by the user.
     */
    public void acknowledgePurchase(Purchase purchase) {
        Logd(TAG, "acknowledgePurchase");

        if (!billingClient.isReady()) {
            Loge(TAG, "acknowledgePurchase: BillingClient is not ready");
            onBillingListener.onBillingResponse(BillingResult.newBuilder()
                    .setResponseCode(BillingResponseCode.SERVICE_DISCONNECTED)
                    .setDebugMessage("Play Store service is not connected now - potentially transient state.")
                    .build(), null);
            return;
        }

        // Check just to make sure the purchase hasn't already been acknowledged
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged()) {
            return;
        }

        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.getPurchaseToken())
            .build();

        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                int billingResponse = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Logd(TAG, "onAcknowledgePurchaseResponse: " + billingResponse + " " + debugMessage);

                if (billingResponse == BillingResponseCode.OK) {
                    onBillingListener.onBillingResponse(BillingResult.newBuilder()
                            .setResponseCode(BillingResponseCode.OK).build(), purchase);
                } else {
                    onBillingListener.onBillingResponse(billingResult, null);
                }
            }
        });
    }

    /**
     * Whether or not the product's details are cached, the chain ends in queryPurchases. On a
     * cache miss the details are fetched first, and onProductDetailsResponse calls queryPurchases
     * afterwards.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // The null check only guards the synthetic path. A null result is reported as ERROR rather
        // than dereferenced.
        if (billingResult == null) {
            Logwtf(TAG, "onBillingSetupFinished: null BillingResult");
            onBillingListener.onBillingResponse(BillingResult.newBuilder()
                    .setResponseCode(BillingResponseCode.ERROR)
                    .setDebugMessage("Fatal error during the API action.").build(), null);
            return;
        }

        int billingResponse = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logd(TAG, "onBillingSetupFinished: " + billingResponse + " " + debugMessage);

        if (billingResponse == BillingResponseCode.OK) {
            if (!productDetailsMap.containsKey(productId)) {
                List<Product> productList = new ArrayList<>();
                productList.add(Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
                queryProductDetails(productList);
            } else {
                Logd(TAG, "onBillingSetupFinished: Query Google Play Billing for existing purchases.");

                // INAPP - Query Google Play Billing for existing purchases
                queryPurchases();
            }
        } else {
            // A setup failure is forwarded unchanged, so the listener sees the client's own code
            // and message.
            onBillingListener.onBillingResponse(billingResult, null);
        }
    }

    /**
     * Only logs; nothing reconnects here. The next startSetup sees isReady false and calls
     * startConnection again.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Logd(TAG, "onBillingServiceDisconnected");
    }

    /**
     * Keyed by product id and never cleared, so details fetched once are reused for the life of
     * this helper.
     */
    private HashMap<String,ProductDetails> productDetailsMap = new HashMap<>();

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        if (billingResult == null) {
            Logwtf(TAG, "onProductDetailsResponse: null BillingResult");
            onBillingListener.onBillingResponse(BillingResult.newBuilder()
                    .setResponseCode(BillingResponseCode.ERROR)
                    .setDebugMessage("Fatal error during the API action.").build(), null);
            return;
        }

        int billingResponse = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logd(TAG, "onProductDetailsResponse: " + billingResponse + " " + debugMessage);

        // A non-OK query result is forwarded unchanged and stops the chain before queryPurchases.
        if (billingResponse != BillingResponseCode.OK) {
            onBillingListener.onBillingResponse(billingResult, null);
            return;
        }

        if (productDetailsList == null) {
            Loge(TAG, "onProductDetailsResponse: Found null ProductDetails. " +
                    "Check to see if the SKUs you requested are correctly published " +
                    "in the Google Play Console.");

            onBillingListener.onBillingResponse(BillingResult.newBuilder()
                    .setResponseCode(BillingResponseCode.ITEM_UNAVAILABLE)
                    .setDebugMessage("Requested product is not available for purchase.").build(), null);
            return;
        }

        // An empty list skips the loop and still reaches queryPurchases. If there are no
        // purchases, launchBillingFlow then gets null from the map and reports ITEM_UNAVAILABLE.
        for (ProductDetails productDetails : productDetailsList) {
            Logi(TAG, "onProductDetailsResponse: " + productDetails.getProductId());

            // The first details stored for an id are kept; newer details for the same id are
            // ignored.
            if (!productDetailsMap.containsKey(productDetails.getProductId())) {
                productDetailsMap.put(productDetails.getProductId(), productDetails);
            }
        }

        Logd(TAG, "onProductDetailsResponse: Query Google Play Billing for existing purchases.");

        queryPurchases();
    }

    /**
     * Delivered by the client after a launched purchase dialog ends. Here any non-null result
     * leads to either processPurchases or one listener report.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
        if (billingResult == null) {
            Logwtf(TAG, "onPurchasesUpdated: null BillingResult");
            onBillingListener.onBillingResponse(BillingResult.newBuilder()
                    .setResponseCode(BillingResponseCode.ERROR)
                    .setDebugMessage("Fatal error during the API action.").build(), null);
            return;
        }

        int billingResponse = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logd(TAG, "onPurchasesUpdated: " + billingResponse + " " + debugMessage);

        switch (billingResponse) {
            case BillingResponseCode.OK:
                // An OK result that carries no purchases is reported as ITEM_UNAVAILABLE. A
                // non-empty list goes on to processPurchases, which consumes each PURCHASED,
                // unacknowledged entry.
                if (purchaseList == null || purchaseList.size() == 0) {
                    // Handle null purchase list
                    Logd(TAG, "onPurchasesUpdated: null purchase list");
                    onBillingListener.onBillingResponse(BillingResult.newBuilder()
                            .setResponseCode(BillingResponseCode.ITEM_UNAVAILABLE)
                            .setDebugMessage("Requested product is not available for purchase.").build(), null);
                    return;
                }

                // If item is purchased
                processPurchases(purchaseList);
                break;
            case BillingResponseCode.USER_CANCELED:
                // Handle an error caused by a user cancelling the purchase process
                Logi(TAG, "onPurchasesUpdated: User canceled the purchase");
                onBillingListener.onBillingResponse(BillingResult.newBuilder()
                        .setResponseCode(billingResponse)
                        .setDebugMessage("User canceled the purchase.").build(), null);
                break;
            // Reported with a null purchase; nothing is consumed or acknowledged on this path.
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                Logi(TAG, "onPurchasesUpdated: The user already owns this item");
                onBillingListener.onBillingResponse(BillingResult.newBuilder()
                        .setResponseCode(billingResponse)
                        .setDebugMessage("The user already owns this item.").build(), null);
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                Loge(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys.");
                onBillingListener.onBillingResponse(BillingResult.newBuilder()
                        .setResponseCode(billingResponse)
                        .setDebugMessage("Developer error means that Google Play " +
                                "does not recognize the configuration. If you are just getting started, " +
                                "make sure you have configured the application correctly in the " +
                                "Google Play Console. The SKU product ID must match and the APK you " +
                                "are using must be signed with release keys.").build(), null);
                break;
            // Every other code, such as SERVICE_DISCONNECTED or ERROR, keeps its original value
            // but gets a generic message.
            default:
                Loge(TAG, "onPurchasesUpdated: Fatal error during the API action.");
                onBillingListener.onBillingResponse(BillingResult.newBuilder()
                        .setResponseCode(billingResponse)
                        .setDebugMessage("Fatal error during the API action.").build(), null);
                break;
        }
    }

    /**
     * Each log helper writes to logcat at its level and then passes the message to DebugLog, which
     * appends it to the file only when debug logging is on.
     */
    private void Logwtf(String classTag, String log) {
        Log.wtf(classTag, log);
        DebugLog(log);
    }

    private void Logd(String classTag, String log) {
        Log.d(classTag, log);
        DebugLog(log);
    }

    private void Logi(String classTag, String log) {
        Log.i(classTag, log);
        DebugLog(log);
    }

    private void Loge(String classTag, String log) {
        Log.e(classTag, log);
        DebugLog(log);
    }

    // Appends the message to a log file when debug logging is enabled
    private void DebugLog(String log) {
        // Any exception, including one from creating or writing the file, is swallowed, so logging
        // never interrupts the billing chain.
        try {
            if (!mDebugLog) {
                return;
            }

            // The file name is joined to the returned path with no separator added.
            File file = new File(AndroidBaseApi.GetSDResPath() + "billing_log.txt");
            if (!file.exists()) {
                file.createNewFile();
            }

            // Opened in append mode, so messages pile up across runs. The file is opened and
            // closed once per message, and each message is followed by a newline.
            FileOutputStream fos = new FileOutputStream(file, true);

            fos.write(log.getBytes("UTF-8"));
            fos.write("\n".getBytes("UTF-8"));
            fos.close();
        } catch (Exception e) {
        }
    }
}
