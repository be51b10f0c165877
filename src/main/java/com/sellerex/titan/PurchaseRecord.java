/*
 * One purchase the store reports, as takePendingPurchases hands it over.
 */
package com.sellerex.titan;

class PurchaseRecord {
    String orderId;
    String productId;
    String purchaseData;
    String signature;
    String purchaseToken;
    boolean fromPurchaseFlow;
}
