/*
 * Re-queries owned purchases on the owning billing manager whenever the registered broadcast
 * arrives, ignoring the context and intent contents.
 */
package com.sellerex.titan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BillingReceiver extends BroadcastReceiver {
    final InAppBillingManager owner;

    BillingReceiver(InAppBillingManager manager) {
        owner = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.queryOwnedPurchases();
    }
}
