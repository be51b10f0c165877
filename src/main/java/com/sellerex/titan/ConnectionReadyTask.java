/*
 * Runnable posted once the billing service connects; running it refreshes products, owned
 * purchases and any deferred purchase.
 */
package com.sellerex.titan;

class ConnectionReadyTask implements Runnable {
    final BillingServiceConnection connection;

    ConnectionReadyTask(BillingServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        connection.owner.refreshBillingState();
    }

}
