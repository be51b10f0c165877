/*
 * Shared helpers. store() builds a StoreBillingService with the app's resource SKUs and makes
 * Robolectric answer the billing bind intent with it, and start() runs GameApp through setup.
 * settle() and finishPurchase() drive the main looper and the purchase result. store() has to run
 * before start(), since the manager binds while the activity is set up.
 */
package com.sellerex.titan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation.ActivityResult;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StoreBillingService;

/** The host's part, for the tests and the launcher: the store stand-in, the start, the looper. */
final class Host {
    static StoreBillingService store(boolean withSubscriptions) throws JSONException {
        Application application = RuntimeEnvironment.getApplication();
        StoreBillingService store = new StoreBillingService(application);
        Resources resources = application.getResources();
        for (String sku : resources.getStringArray(R.array.inapp_products)) {
            store.addProduct(sku, "inapp", "$0.99");
        }
        // With false, no subscription is registered, so the manager's subs SKUs are ones the store
        // lacks. BillingTest relies on this for its code 4 case.
        for (String sku : withSubscriptions ? resources.getStringArray(R.array.subs_products) : new String[0]) {
            store.addProduct(sku, "subs", "$4.99");
        }
        // Robolectric hands over this store only for a bind intent that matches this one in action
        // and package.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", StoreBillingService.class.getName()), store);
        return store;
    }

    static GameApp start() {
        return Robolectric.buildActivity(GameApp.class).setup().get();
    }

    // Runs the main looper while the billing threads work, until done holds.
    static void settle(Callable<Boolean> done) throws Exception {
        // Up to 1000 rounds of idling, checking and a 5 ms sleep, so about five seconds plus idle
        // time, before the test fails.
        for (int i = 0; i < 1000; ++i) {
            // Idling first runs any tasks the billing work posted to the main looper, so the check
            // sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("the app did not settle");
    }

    // The store's purchase screen closes and hands its result back to the activity that opened it.
    static void finishPurchase(GameApp app, StoreBillingService store) throws JSONException {
        ActivityResult result = store.finishPurchase();
        // Takes the request code of the last intent sender the activity started.
        // GameApp.onActivityResult compares that code with 10000004 to route the result to
        // billing.
        shadowOf(app).callOnActivityResult(shadowOf(app).getLastIntentSenderRequest().requestCode,
                result.getResultCode(), result.getResultData());
    }
}
