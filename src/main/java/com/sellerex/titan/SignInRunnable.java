/*
 * Runnable that defers a sign-in: run calls signIn on signInClient with the silent flag fixed at
 * construction.
 */
package com.sellerex.titan;

class SignInRunnable
        implements Runnable
{
    final GoogleServiceClient client;
    final GoogleServiceClient signInClient;
    final boolean silent;

    SignInRunnable(GoogleServiceClient client, GoogleServiceClient signInClient, boolean silent)
    {
        this.client = client;
        this.signInClient = signInClient;
        this.silent = silent;
    }

    @Override
    public void run()
    {
        // The call goes to signInClient rather than client; the two references may differ.
        this.signInClient.signIn(this.silent);
    }
}
