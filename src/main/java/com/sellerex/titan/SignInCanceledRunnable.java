/*
 * Runnable that calls the static GoogleServiceClient.onSignInCanceled, so the cancellation can be
 * handed over wherever a Runnable is expected.
 */
package com.sellerex.titan;

class SignInCanceledRunnable
        implements Runnable
{
    final GoogleServiceClient client;

    SignInCanceledRunnable(GoogleServiceClient client)
    {
        this.client = client;
    }

    @Override
    public void run()
    {
        GoogleServiceClient.onSignInCanceled();
    }
}
