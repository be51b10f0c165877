/*
 * Implements the purchase manager on top of the Google Play in-app billing AIDL service. The
 * constructor binds the service and registers a purchase-update receiver. Once connected,
 * refreshBillingState loads product details in batched background threads, collects owned
 * purchases into the shared pending and cancelled lists, and replays a purchase requested before
 * the connection existed. Purchases start on a PurchaseFlowThread and finish in onPurchaseResult,
 * which turns the returned receipt into a pending record or a result entry; consumption runs on a
 * ConsumeThread. The flags and error fields are plain fields written from the connection callback
 * and from worker threads.
 */
package com.sellerex.titan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingManager extends PurchaseManager {
    /**
     * Cleared when a query answers with response 3 and set again by any successful query or by
     * binding.
     */
    boolean billingAvailable;
    boolean billingReady;
    /**
     * Whether bindService accepted the request; refreshProducts uses it to tell a failed bind
     * (-100) from a pending connection (-101).
     */
    boolean serviceBound;
    boolean serviceConnected;

    /**
     * Ids still awaiting a details query; batches drain at most 20 per billing type, and it is
     * refilled from productIds only when empty.
     */
    final Vector<String> queuedProductIds = new Vector<>();
    /**
     * Scratch error for the running details chain, cleared when a refresh starts and after the
     * chain publishes.
     */
    String lastErrorMessage = "";
    int lastErrorCode = 0;
    IInAppBillingService billingService;
    private final ServiceConnection billingConnection;
    /**
     * Product of the most recently started purchase flow; it labels the result summary and is the
     * id marked cancelled when the user backs out.
     */
    private String pendingSku = "";
    /**
     * Purchase requested while no service existed; refreshBillingState replays it once and then
     * clears it, and a newer request replaces an older one.
     */
    private String deferredSku = "";
    String developerPayload = "";
    /**
     * When non-empty, purchases first try the API 6 buy intent that carries this account id.
     */
    private String accountId = "";
    private final BroadcastReceiver purchaseUpdateReceiver;

    public InAppBillingManager(GameApp app, String devPayload) {
        super(app);

        // Both helpers are created before binding because bindBillingService registers the
        // receiver and binds with the connection.
        purchaseUpdateReceiver = new BillingReceiver(this);
        billingConnection = new BillingServiceConnection(this);
        developerPayload = devPayload;
        bindBillingService();
    }

    /**
     * Reads a response value stored as either Integer or Long, truncating a Long to int; a missing
     * key or any other type yields -1, which callers treat as a failure code.
     */
    static int getBundleInt(Bundle bundle, String key) {
        Object obj = bundle.get(key);
        if (obj instanceof Integer) {
            return ((Integer)obj).intValue();
        } else {
            if (obj instanceof Long) {
                return ((Long)obj).intValue();
            }
            return -1;
        }
    }

    /**
     * Walks the three parallel lists by index and keeps an entry only when its id is a known
     * product, matches the receipt's productId, and has a non-empty signature and a non-empty
     * purchase token. State 0 (purchased) queues a record marked as not from the purchase flow,
     * state 1 (cancelled) adds the id to cancelledSkus, and other states are dropped. A null
     * bundle is ignored, and response 3 marks billing unavailable.
     */
    private void handleOwnedPurchases(Bundle result) {
        if (result != null) {
            int responseCode = getBundleInt(result, "RESPONSE_CODE");
            if (responseCode == 0) {
                billingAvailable = true;
                ArrayList<String> skus = result.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> receipts = result.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = result.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                if (skus != null && receipts != null && signatures != null) {
                    for (int i = 0; i < skus.size(); ++i) {
                        String sku = skus.get(i);
                        if (!isKnownProduct(sku)) {
                            continue;
                        }
                        String receipt = receipts.get(i);
                        String signature = signatures.get(i);
                        try {
                            JSONObject receiptJson = new JSONObject(receipt);
                            String receiptSku = receiptJson.getString("productId");
                            if (!sku.equals(receiptSku) || signature == null || signature.isEmpty()) continue;
                            String orderId = receiptJson.optString("orderId", "");
                            String purchaseToken = receiptJson.getString("purchaseToken");
                            int purchaseState = receiptJson.getInt("purchaseState");
                            if (receiptSku == null || receiptSku.isEmpty() || purchaseToken == null || purchaseToken.isEmpty()) continue;
                            PurchaseRecord record = new PurchaseRecord();
                            record.orderId = orderId;
                            record.productId = receiptSku;
                            record.purchaseData = receipt;
                            record.signature = signature;
                            record.purchaseToken = purchaseToken;
                            record.fromPurchaseFlow = false;

                            if (purchaseState == 0) {
                                pendingPurchases.add(record);
                            } else if (purchaseState == 1) {
                                cancelledSkus.add(receiptSku);
                            }
                        } catch (JSONException exception) {
                            // A malformed receipt skips only that entry; the loop continues with
                            // the next index.
                            GameApp.debuggerException(exception);
                        }
                    }
                }
            } else if (responseCode == 3) {
                billingAvailable = false;
            } else {
                describeResponseCode(responseCode);
            }
        }
    }
    /**
     * Drains up to 20 ids of each type into one thread that appends into items; that thread calls
     * back here while ids remain, so batches run one after another sharing one array. For example,
     * 45 queued in-app ids are fetched as batches of 20, 20 and 5, each started only after the
     * previous batch succeeds.
     */
    void startDetailsQuery(JSONArray items) {
        if (!queuedProductIds.isEmpty()) {
            ArrayList<String> inappSkus = takePendingSkus("inapp");
            ArrayList<String> subsSkus = takePendingSkus("subs");
            if (!inappSkus.isEmpty() || !subsSkus.isEmpty()) {
                new DetailsQueryThread(this, items, inappSkus, subsSkus).start();
            }
        }
    }

    /**
     * Maps a billing response code to its constant name for error messages; codes without a case,
     * such as 2, give "Unknown billing error" followed by the number.
     */
    static String describeResponseCode(int code) {
        String response;
        switch (code) {
            case 0:
                response = "BILLING_RESPONSE_RESULT_OK";
                break;
            case 1:
                response = "BILLING_RESPONSE_RESULT_USER_CANCELED";
                break;
            case 3:
                response = "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE";
                break;
            case 4:
                response = "BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE";
                break;
            case 5:
                response = "BILLING_RESPONSE_RESULT_DEVELOPER_ERROR";
                break;
            case 6:
                response = "BILLING_RESPONSE_RESULT_ERROR";
                break;
            case 7:
                response = "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED";
                break;
            case 8:
                response = "BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED";
                break;
            default:
                response = "Unknown billing error " + code;
        }
        return response;
    }

    // Removes and returns up to 20 queued product ids of the given billing type.
    private ArrayList<String> takePendingSkus(String billingType) {
        // The cap comes from the whole queue rather than only ids of this type, so it is at most
        // 20 either way. Matching ids are removed through the iterator so the Vector is not
        // modified behind the loop's back.
        final int len = Math.min(queuedProductIds.size(), 20);

        ArrayList<String> result = new ArrayList<>(len);
        Iterator<String> iterator = queuedProductIds.iterator();

        while (iterator.hasNext()) {
            String sku = iterator.next();
            if (!getProductType(sku).equals(billingType)) continue;
            result.add(sku);
            iterator.remove();
            if (result.size() >= len) break;
        }
        return result;
    }

    /**
     * Only with a non-empty account id, it checks API 6 support for the product's type and, on
     * response 0, requests a buy intent carrying the account id as an extra. A missing account id,
     * an unsupported type or any exception (including a null service) yields null, and
     * PurchaseFlowThread then falls back to the API 3 buy intent.
     */
    final Bundle getBuyIntentBundle(String productId) {
        Bundle result = null;
        if (accountId != null && !accountId.isEmpty()) {
            try {
                String packageName = activity.getPackageName();
                String billingType = getProductType(productId);
                int apiLevel = billingService.isBillingSupported(6, packageName, billingType);
                if (apiLevel == 0) {
                    Bundle extras = new Bundle();
                    extras.putString("accountId", accountId);
                    result = billingService.getBuyIntentExtraParams(6, packageName, productId, billingType, developerPayload, extras);
                }
            } catch (Exception exception) {
                // fall through to null result
            }
        }
        return result;
    }
    /**
     * Runs from the posted connection task and from retryBilling. It loads product details, then
     * owned purchases, then replays a deferred purchase. The deferred id is cleared even when the
     * service has meanwhile gone, so it is attempted at most once here.
     */
    final void refreshBillingState() {
        if (billingService != null) {
            refreshProducts();
        }

        if (billingService != null) {
            queryOwnedPurchases();
        }

        if (!deferredSku.isEmpty()) {
            if (billingService != null) startPurchase(deferredSku);
            deferredSku = "";
        }
    }
    /**
     * Fetches in-app purchases and then subscriptions with a null continuation token, so only the
     * first page of each is read. An exception in the in-app call also skips the subscription
     * call.
     */
    final void queryOwnedPurchases() {
        if (billingService != null) {
            try {
                handleOwnedPurchases(billingService.getPurchases(3, activity.getPackageName(), "inapp", (String)null));
                handleOwnedPurchases(billingService.getPurchases(3, activity.getPackageName(), "subs", (String)null));
            } catch (Exception exception) {
                GameApp.debuggerException(exception);
            }
        }
    }

    /**
     * Undoes the bind and the receiver registration made by bindBillingService before the base
     * class tears down.
     */
    @Override
    public final void destroy() {
        activity.unbindService(billingConnection);
        activity.unregisterReceiver(purchaseUpdateReceiver);
        super.destroy();
    }
    /**
     * Handles the activity result of the purchase flow. With result -1 (RESULT_OK), it parses the
     * receipt: a known product in state 0 becomes a pending record with no summary posted, state 1
     * counts as cancelled, and other states post a "refunded" summary. With result 0
     * (RESULT_CANCELED) and a pending product, that product is marked cancelled. Every other
     * outcome, including parse failures, unknown products and missing extras, posts the summary.
     */
    @Override
    public final void onPurchaseResult(int resultCode, Intent intent) {
        String sku = "";
        boolean cancelled = false;
        boolean queued = false;

        PurchaseResult summary = new PurchaseResult();
        summary.resultCode = resultCode;
        // The summary starts labeled with pendingSku and is relabeled with the receipt's product
        // id when one is read.
        summary.productId = pendingSku;
        if (resultCode == -1) {
            String receipt = intent.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = intent.getStringExtra("INAPP_DATA_SIGNATURE");
            if (receipt != null && signature != null) {
                try {
                    JSONObject receiptJson = new JSONObject(receipt);
                    sku = receiptJson.getString("productId");
                    if (sku != null) {
                        summary.productId = sku;
                    }

                    if (!signature.isEmpty()) {
                        String orderId = receiptJson.optString("orderId", "");
                        String purchaseToken = receiptJson.getString("purchaseToken");
                        int purchaseState = receiptJson.getInt("purchaseState");
                        if (sku != null && !sku.isEmpty() && purchaseToken != null && !purchaseToken.isEmpty()) {
                            PurchaseRecord record = new PurchaseRecord();
                            record.orderId = orderId;
                            record.productId = sku;
                            record.purchaseData = receipt;
                            record.signature = signature;
                            record.purchaseToken = purchaseToken;
                            record.fromPurchaseFlow = true;

                            if (isKnownProduct(sku)) {
                                if (purchaseState == 0) {
                                    pendingPurchases.add(record);
                                    queued = true;
                                } else if (purchaseState == 1) {
                                    cancelled = true;
                                } else {
                                    summary.errorMessage = "refunded";
                                }
                            }
                        }
                    }
                } catch (Exception exception) {
                    summary.errorMessage = exception.getMessage();
                    GameApp.debuggerException(exception);
                }
            }
        } else if (resultCode == 0 && !pendingSku.isEmpty()) {
            sku = pendingSku;
            pendingSku = "";
            cancelled = true;
        }
        // A cancelled purchase is reported only through cancelledSkus and a queued one only
        // through pendingPurchases; each other outcome goes to purchaseResults.
        if (cancelled) {
            cancelledSkus.add(sku);
        } else if (!queued) {
            purchaseResults.add(summary);
        }

        synchronized (this) {
            // Releases the in-flight slot taken by startPurchase under the same lock, and never
            // goes below zero.
            pendingPurchaseCount = Math.max(pendingPurchaseCount - 1, 0);
        }
    }

    /**
     * Clears the scratch error, then either publishes a no-service error at once (-100 if the bind
     * failed, -101 if the bind was accepted but is not connected) or starts a batch chain into a
     * fresh array. Because the queue is refilled only when empty, ids left over from an unfinished
     * chain are queried instead of the full product list.
     */
    @Override
    protected final void refreshProducts() {
        lastErrorMessage = "";
        lastErrorCode = 0;
        if (billingService == null) {
            productDetailsJson = "";
            productDetailsError = "No Billing service available";

            if (!serviceBound) {
                productDetailsErrorCode = -100;
            } else {
                productDetailsErrorCode = -101;
            }
        } else {
            if (queuedProductIds.isEmpty()) {
                queuedProductIds.addAll(productIds);
            }
            startDetailsQuery(new JSONArray());
        }
    }
    /**
     * Synchronous single-id query on the calling thread; it returns the first raw JSON details
     * string, or "" when there is no service, the response is non-zero, the list is empty or the
     * call throws.
     */
    @Override
    public final String getProductDetails(String sku) {
        String result = "";
        if (billingService != null) {
            ArrayList<String> skuList = new ArrayList<>(1);
            skuList.add(sku);
            Bundle args = new Bundle();
            args.putStringArrayList("ITEM_ID_LIST", skuList);
            String billingType = getProductType(sku);
            try {
                Bundle details = billingService.getSkuDetails(3, activity.getPackageName(), billingType, args);
                if (getBundleInt(details, "RESPONSE_CODE") == 0) {
                    ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
                    if (detailsList != null && !detailsList.isEmpty()) {
                        result = detailsList.get(0);
                    }
                }
            } catch (Exception exception) {
                GameApp.debuggerException(exception);
            }
        }
        return result;
    }
    /**
     * Without a service, it stores the id for refreshBillingState to replay. Otherwise it records
     * the pending product, increments the in-flight count under the manager's lock (the same lock
     * PurchaseFlowThread and onPurchaseResult use to decrement), and launches the flow thread.
     */
    @Override
    protected final void startPurchase(String productId) {
        if (billingService == null) {
            deferredSku = productId;
        } else {
            pendingSku = productId;
            final String billingType = getProductType(productId);
            synchronized (this) {
                ++pendingPurchaseCount;
            }
            new PurchaseFlowThread(this, productId, billingType).start();
        }
    }
    /**
     * True only after a connection produced an interface, the bind was accepted, and no query has
     * since reported response 3.
     */
    @Override
    protected final boolean canMakePurchases() {
        return billingReady && billingAvailable && serviceConnected;
    }

    @Override
    protected final void consumePurchase(String orderId) {
        // Removes the first unconsumed record with a matching order id before starting the
        // consume, so a repeat call for an already-removed order does nothing.
        for (int i = 0; i < unconsumedPurchases.size(); ++i) {
            PurchaseRecord record = unconsumedPurchases.get(i);
            if (orderId.equals(record.orderId)) {
                removeUnconsumedPurchase(i);
                new ConsumeThread(this, record).start();
                break;
            }
        }
    }

    /**
     * Re-runs the full refresh only when connected to a live interface while billing is marked
     * unavailable.
     */
    @Override
    public final void retryBilling() {
        if (!billingAvailable && serviceConnected && billingService != null) {
            refreshBillingState();
        }
    }
    @Override
    protected final void setAccountId(String id) {
        accountId = id;
    }

    /**
     * Resets the flags, then binds the Play billing service by explicit package name. billingReady
     * ends up equal to whether bindService accepted the request, and the connection callback later
     * refines it. The purchase-update receiver is registered regardless of the bind result.
     */
    public final void bindBillingService() {
        serviceConnected = false;
        billingAvailable = true;
        billingReady = true;
        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billingIntent.setPackage("com.android.vending");
        serviceBound = (activity.bindService(billingIntent, this.billingConnection, Context.BIND_AUTO_CREATE));
        billingReady = serviceBound;
        IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        activity.registerReceiver(purchaseUpdateReceiver, filter);
    }
}
