/*
 * Consumes one purchase on a background thread by passing its purchase token to the billing
 * service at API version 3.
 */
package com.sellerex.titan;

class ConsumeThread extends Thread {
    final InAppBillingManager owner;
    final PurchaseRecord purchase;

    ConsumeThread(InAppBillingManager manager, PurchaseRecord record) {
        owner = manager;
        purchase = record;
    }

    @Override
    public void run() {
        // Does nothing when the service is gone; a failed consume is only reported to the
        // debugger.
        if (owner.billingService != null) {
            try {
                owner.billingService.consumePurchase(3, owner.activity.getPackageName(), purchase.purchaseToken);
            } catch (Exception exception) {
                GameApp.debuggerException(exception);
            }
        }
    }
}
