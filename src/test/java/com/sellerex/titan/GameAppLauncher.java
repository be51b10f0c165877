/*
 * Asserts nothing and only prints: whether the activity is in front, whether purchases are
 * possible, the product details or their error, and each owned purchase still waiting for the
 * game. It prints these once the billing setup has settled.
 */
package com.sellerex.titan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts GameApp with the store stand-in bound and prints what it holds; not part of the tests. */
@RunWith(RobolectricTestRunner.class)
public class GameAppLauncher {
    @Test
    public void launch() throws Exception {
        Host.store(true);
        GameApp app = Host.start();
        InAppBillingManager billing = app.billingManager;
        // Waits for either outcome of the details query, so a failed query still prints instead of
        // timing out.
        Host.settle(() -> !billing.productDetailsJson.isEmpty() || billing.productDetailsErrorCode != 0);
        System.out.println("GameApp started: " + app.getString(R.string.app_name) + ", in front: " + !app.paused);
        System.out.println("can make purchases: " + billing.canMakePurchases());
        System.out.println("product details: " + billing.productDetailsJson);
        System.out.println("product details error: " + billing.productDetailsErrorCode + " " + billing.productDetailsError);
        for (PurchaseRecord purchase : billing.pendingPurchases) {
            System.out.println("owned, waiting for the game: " + purchase.productId + " " + purchase.purchaseData);
        }
    }
}
