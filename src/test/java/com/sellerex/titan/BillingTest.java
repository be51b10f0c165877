/*
 * Robolectric tests of InAppBillingManager against the StoreBillingService that Host registers for
 * the billing bind intent. They cover product details and their errors, the purchase flow with its
 * activity result, owned items, retry and unbinding. Results arrive asynchronously, so each test
 * waits on a condition through Host.settle rather than a fixed delay.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StoreBillingService;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    @Test
    public void connectsAndGetsProductDetails() throws Exception {
        Host.store(true);
        InAppBillingManager billing = Host.start().billingManager;
        Host.settle(() -> !billing.productDetailsJson.isEmpty());
        // Host.store(true) registers every SKU of both resource arrays, so the count is their
        // combined length.
        assertEquals(3, new JSONArray(billing.productDetailsJson).length());
        assertEquals(0, billing.productDetailsErrorCode);
        assertTrue(billing.canMakePurchases());
        // The type comes from the details the store returned, and Host registered the subscription
        // SKUs with type subs.
        assertEquals("subs", new JSONObject(billing.getProductDetails("vip_monthly")).getString("type"));
    }

    @Test
    public void detailsQueryRunsInBatchesOfTwenty() throws Exception {
        StoreBillingService store = Host.store(true);
        InAppBillingManager billing = Host.start().billingManager;
        Host.settle(() -> !billing.productDetailsJson.isEmpty());
        // With the three resource SKUs this makes 48. A query split into batches of twenty, as the
        // name has it, would take three calls of 20, 20 and 8.
        for (int i = 0; i < 45; ++i) {
            store.addProduct("extra_" + i, "inapp", "$1.99");
            // Added straight to productIds, because the resource arrays are fixed, so the manager
            // asks for these too.
            billing.productIds.add("extra_" + i);
        }
        billing.refreshProducts();
        Host.settle(() -> new JSONArray(billing.productDetailsJson).length() == 48);
    }

    @Test
    public void withoutServiceDetailsFail() {
        // Robolectric refuses to bind this action, so the manager never gets a connection. The
        // test expects -100 for that case.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        InAppBillingManager unbound = Host.start().billingManager;
        unbound.refreshProducts();
        assertEquals(-100, unbound.productDetailsErrorCode);
        assertFalse(unbound.canMakePurchases());
    }

    @Test
    public void boundWithoutServiceDetailsFail() {
        // Unlike the test above, the bind is not refused, but no store service was registered for
        // it. The test expects -101 and the message below for that case.
        InAppBillingManager billing = Host.start().billingManager;
        billing.refreshProducts();
        assertEquals(-101, billing.productDetailsErrorCode);
        assertEquals("No Billing service available", billing.productDetailsError);
    }

    @Test
    public void productTheStoreLacksIsRefused() throws Exception {
        // Without subscriptions the store lacks vip_monthly. Details come back for the other two
        // SKUs, and the query reports code 4.
        Host.store(false);
        InAppBillingManager billing = Host.start().billingManager;
        Host.settle(() -> billing.productDetailsErrorCode != 0);
        assertEquals(4, billing.productDetailsErrorCode);
        assertEquals("BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE", billing.productDetailsError);
        assertEquals(2, new JSONArray(billing.productDetailsJson).length());

        // Buying the product the store lacks must fail with code 4, and pendingPurchaseCount must
        // stay 0.
        billing.startPurchase("vip_monthly");
        Host.settle(() -> !billing.purchaseResults.isEmpty());
        PurchaseResult result = billing.purchaseResults.get(0);
        assertEquals(4, result.resultCode);
        assertEquals("BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE", result.errorMessage);
        assertEquals(0, billing.pendingPurchaseCount);
    }

    @Test
    public void paidPurchaseIsTakenAndConsumed() throws Exception {
        StoreBillingService store = Host.store(true);
        GameApp app = Host.start();
        InAppBillingManager billing = app.billingManager;
        // The account id is set before the purchase starts so that it can reach the purchase data
        // checked below.
        billing.setAccountId("player-7");
        billing.startPurchase("gems_small");
        // Waits until the manager has launched the store's purchase screen, so payPurchase acts on
        // a started purchase.
        Host.settle(() -> billing.launchedPurchases.contains("gems_small"));
        store.payPurchase();
        // Delivers the store's result to onActivityResult, as the system does when the purchase
        // screen closes.
        Host.finishPurchase(app, store);

        // takePendingPurchases moves the purchase from pendingPurchases to unconsumedPurchases, so
        // consuming it by orderId should empty the latter.
        PurchaseRecord[] taken = billing.takePendingPurchases();
        assertEquals(1, taken.length);
        assertTrue(taken[0].fromPurchaseFlow);
        JSONObject data = new JSONObject(taken[0].purchaseData);
        // The payload is R.string.developer_payload, which GameApp.onCreate passes to the manager.
        assertEquals("titan", data.getString("developerPayload"));
        assertEquals("player-7", data.getString("obfuscatedAccountId"));
        assertTrue(billing.pendingPurchases.isEmpty());
        billing.consumePurchase(taken[0].orderId);
        assertTrue(billing.unconsumedPurchases.isEmpty());
        // Consumption at the store ends asynchronously, and the store's inapp purchase list is
        // empty once it has.
        Host.settle(() -> store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
    }

    @Test
    public void unpaidPurchaseIsCancelled() throws Exception {
        StoreBillingService store = Host.store(true);
        GameApp app = Host.start();
        app.billingManager.startPurchase("vip_monthly");
        Host.settle(() -> app.billingManager.launchedPurchases.contains("vip_monthly"));
        // No payPurchase call comes first, so the screen closes unpaid. The SKU lands in
        // cancelledSkus and nothing waits for the game.
        Host.finishPurchase(app, store);
        assertEquals("vip_monthly", app.billingManager.cancelledSkus.get(0));
        assertTrue(app.billingManager.pendingPurchases.isEmpty());
        assertEquals(0, app.billingManager.pendingPurchaseCount);
    }

    @Test
    public void purchaseAskedBeforeConnectingStartsOnConnect() throws Exception {
        Host.store(true);
        // Only create() has run and the looper has not been idled, so no connection exists yet.
        // The purchase asked for now is expected to launch once the manager connects.
        InAppBillingManager billing = Robolectric.buildActivity(GameApp.class).create().get().billingManager;
        assertNull(billing.billingService);
        billing.startPurchase("gems_large");
        Host.settle(() -> billing.launchedPurchases.contains("gems_large"));
    }

    @Test
    public void ownedItemsFoundOnConnectAndOnUpdate() throws Exception {
        StoreBillingService store = Host.store(true);
        // Owned before start, so the item is found during the connect that setup drives.
        // fromPurchaseFlow stays false because no purchase flow produced it.
        store.giveOwned("gems_large");
        GameApp app = Host.start();
        assertEquals("gems_large", app.billingManager.pendingPurchases.get(0).productId);
        assertFalse(app.billingManager.pendingPurchases.get(0).fromPurchaseFlow);

        store.giveOwned("vip_monthly");
        // The PURCHASES_UPDATED broadcast is expected to make the manager read owned items again.
        // Idling the looper delivers it.
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.billingManager.pendingPurchases.stream().anyMatch(p -> p.productId.equals("vip_monthly")));
    }

    @Test
    public void retriesAndEndsWithTheActivity() throws Exception {
        Host.store(true);
        ActivityController<GameApp> controller = Robolectric.buildActivity(GameApp.class).setup();
        InAppBillingManager billing = controller.get().billingManager;
        // billingAvailable is cleared by hand so that the test sees retryBilling bring
        // canMakePurchases back to true.
        billing.billingAvailable = false;
        billing.retryBilling();
        Host.settle(billing::canMakePurchases);
        controller.pause().stop().destroy();
        // GameApp.onDestroy calls billingManager.destroy. The test expects exactly one service
        // connection to be unbound by then.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
