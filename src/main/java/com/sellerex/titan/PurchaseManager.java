package com.sellerex.titan;

import android.content.Intent;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * What the game sees of the store: the products it sells and the purchases that wait for it.
 * The products come from the string arrays inapp_products and subs_products.
 */
public abstract class PurchaseManager {
    final GameApp activity;
    final ArrayList<String> productIds = new ArrayList<>();
    /**
     * A fixed-size view of the subs_products array.
     */
    private final List<String> subscriptionIds;

    final Vector<PurchaseRecord> pendingPurchases = new Vector<>();
    final Vector<PurchaseRecord> unconsumedPurchases = new Vector<>();
    final Vector<String> cancelledSkus = new Vector<>();
    final Vector<PurchaseResult> purchaseResults = new Vector<>();
    final Vector<String> launchedPurchases = new Vector<>();
    int pendingPurchaseCount;

    /**
     * Empty until the first details arrive.
     */
    volatile String productDetailsJson = "";
    volatile String productDetailsError = "";
    volatile int productDetailsErrorCode;

    PurchaseManager(GameApp app) {
        activity = app;
        Resources resources = app.getResources();
        subscriptionIds = Arrays.asList(resources.getStringArray(R.array.subs_products));
        productIds.addAll(Arrays.asList(resources.getStringArray(R.array.inapp_products)));
        // productIds lists the in-app products first, then the subscriptions; an id in both arrays
        // appears twice and reads as subs.
        productIds.addAll(subscriptionIds);
    }

    final boolean isKnownProduct(String productId) {
        return productIds.contains(productId);
    }

    final String getProductType(String productId) {
        // Any id not in subs_products reads as inapp, even one that is unknown.
        return subscriptionIds.contains(productId) ? "subs" : "inapp";
    }

    final void removeUnconsumedPurchase(int index) {
        // Removing by index shifts every later entry down by one.
        unconsumedPurchases.remove(index);
    }

    // The game takes the purchases that wait for it; each stays unconsumed until consumePurchase.
    final PurchaseRecord[] takePendingPurchases() {
        // Vector locks on itself, so holding its lock keeps other pendingPurchases calls out
        // between the copy and the clear.
        synchronized (pendingPurchases) {
            PurchaseRecord[] taken = pendingPurchases.toArray(new PurchaseRecord[0]);
            pendingPurchases.clear();
            // Each purchase moves from pending to unconsumed, so a second call returns only
            // purchases that arrived since.
            unconsumedPurchases.addAll(Arrays.asList(taken));
            return taken;
        }
    }

    // Nothing is left for the game once billing ends; the store still holds what was bought.
    public void destroy() {
        // Product ids and the product detail strings are kept.
        pendingPurchases.clear();
        unconsumedPurchases.clear();
        cancelledSkus.clear();
        purchaseResults.clear();
        launchedPurchases.clear();
    }

    public abstract void onPurchaseResult(int resultCode, Intent intent);

    protected abstract void refreshProducts();

    public abstract String getProductDetails(String sku);

    protected abstract void startPurchase(String productId);

    protected abstract boolean canMakePurchases();

    protected abstract void consumePurchase(String orderId);

    public abstract void retryBilling();

    protected abstract void setAccountId(String id);
}
