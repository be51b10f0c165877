/*
 * Runnable that defers a sign-out: run calls signOut on the signOutClient captured at
 * construction.
 */
package com.sellerex.titan;

class SignOutRunnable
        implements Runnable
{
    final GoogleServiceClient client;
    final GoogleServiceClient signOutClient;

    SignOutRunnable(GoogleServiceClient client, GoogleServiceClient signOutClient)
    {
        this.client = client;
        this.signOutClient = signOutClient;
    }

    @Override
    public void run()
    {
        // Only signOutClient is called here; client is stored but not read.
        this.signOutClient.signOut();
    }
}
