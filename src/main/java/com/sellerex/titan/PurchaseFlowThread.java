/*
 * Starts one purchase off the main thread. It obtains a buy intent, using the API 6 account-aware
 * variant when the manager can build one and the plain API 3 call otherwise, launches it through
 * the activity for a result with request code 10000004, and records the product as launched. When
 * the flow does not launch, this thread itself releases the in-flight count taken by startPurchase
 * and posts a result carrying the response code and message.
 */
package com.sellerex.titan;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

class PurchaseFlowThread extends Thread {
    final InAppBillingManager owner;
    final String sku;
    final String itemType;

    PurchaseFlowThread(InAppBillingManager manager, String productId, String billingType) {
        this.owner = manager;
        this.sku = productId;
        this.itemType = billingType;
    }

    @Override
    public void run() {
        PurchaseResult purchaseResult = new PurchaseResult();
        purchaseResult.productId = sku;
        boolean launchedFlow = false;

        try {
            Bundle buyIntentBundle = owner.getBuyIntentBundle(sku);
            if (buyIntentBundle == null) {
                buyIntentBundle = owner.billingService.getBuyIntent(3, owner.activity.getPackageName(), sku, itemType, owner.developerPayload);
            }

            // A null bundle from getBuyIntent makes this read throw, which ends in the outer catch
            // with the exception's message.
            int buyResult = InAppBillingManager.getBundleInt(buyIntentBundle, "RESPONSE_CODE");
            purchaseResult.resultCode = buyResult;
            if (buyResult == 0) {
                PendingIntent buyPendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                // Response 0 without a BUY_INTENT leaves launchedFlow false, so a result with code
                // 0 and no message is posted.
                if (buyPendingIntent != null) {
                    try {
                        // The three zeros are the flags mask, flags values and extra flags, and
                        // the empty Intent adds no fill-in data.
                        owner.activity.startIntentSenderForResult(buyPendingIntent.getIntentSender(), 10000004, new Intent(), 0, 0, 0);
                        owner.launchedPurchases.add(sku);
                        launchedFlow = true;
                    } catch (IntentSender.SendIntentException exception) {
                        purchaseResult.errorMessage = exception.getMessage();
                        GameApp.debuggerException(exception);
                    }
                }
            } else {
                purchaseResult.errorMessage = InAppBillingManager.describeResponseCode(buyResult);
            }
        } catch (Exception exception) {
            purchaseResult.errorMessage = exception.getMessage();
            GameApp.debuggerException(exception);
        }

        if (!launchedFlow) {
            // Synchronizes on the manager, matching the lock used by startPurchase and
            // onPurchaseResult, and clamps the count at zero.
            synchronized (owner) {
                owner.pendingPurchaseCount = Math.max(owner.pendingPurchaseCount - 1, 0);
            }
            owner.purchaseResults.add(purchaseResult);
        }
    }
}
