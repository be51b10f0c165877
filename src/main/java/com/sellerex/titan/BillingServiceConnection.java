/*
 * Receives the bind callbacks for the billing service and writes the outcome straight into the
 * owning manager's shared fields. On connect it wraps the binder, sets the ready flag from whether
 * wrapping produced an interface, and posts a refresh task to the game app; on disconnect it
 * clears the service reference and the connected flag.
 */
package com.sellerex.titan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

class BillingServiceConnection implements ServiceConnection {
    final InAppBillingManager owner;

    BillingServiceConnection(InAppBillingManager manager) {
        owner = manager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        owner.billingService = IInAppBillingService.Stub.asInterface(service);
        owner.serviceConnected = true;
        // The generated asInterface returns null for a null binder, which leaves billing marked
        // not ready.
        if (owner.billingService == null) {
            owner.billingReady = false;
        } else {
            owner.billingReady = true;
        }

        GameApp.getInstance().postRunnable(new ConnectionReadyTask(this));
    }
    @Override
    public void onServiceDisconnected(ComponentName name) {
        owner.billingService = null;
        owner.serviceConnected = false;
    }
}
