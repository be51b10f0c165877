/*
 * Checks the sign-in client. With no account, a silent sign-in leaves signInCanceled unset while
 * an interactive one sets it. With an account set, the client signs in and out. cameraUnavailable
 * follows cameras added to and removed from the CameraManager.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void signInWithoutAccountIsCancelled() {
        GameApp app = Host.start();
        GoogleServiceClient client = app.googleServiceClient;
        // signInCanceled is static and survives from earlier tests, so it is cleared first.
        GoogleServiceClient.signInCanceled = false;
        app.runOnUiThread(new SignInRunnable(client, client, true));
        // The cancellation comes from a task that signIn posts to the main looper, so the looper
        // must idle before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GoogleServiceClient.signInCanceled);
        app.runOnUiThread(new SignInRunnable(client, client, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GoogleServiceClient.signInCanceled);
        assertFalse(client.signedIn);
    }

    @Test
    public void signInWithAccountAndSignOut() {
        GameApp app = Host.start();
        GoogleServiceClient client = app.googleServiceClient;
        client.signInService.setAccount("player@example.com");
        app.runOnUiThread(new SignInRunnable(client, client, false));
        // No idle is needed here. runOnUiThread on the main thread runs the task at once, and a
        // successful sign-in posts nothing.
        assertTrue(client.signedIn);
        app.runOnUiThread(new SignOutRunnable(client, client));
        assertFalse(client.signedIn);
        // The test expects a silent sign-in after signOut to fail as well.
        client.signIn(true);
        assertFalse(client.signedIn);
    }

    @Test
    public void cameraAvailabilityFollowsTheCameraManager() {
        GameApp app = Host.start();
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(Looper.getMainLooper()).idle();
        // Expected false while at least one camera is present, true once the last one is removed,
        // and false again when another is added.
        assertFalse(app.googleServiceClient.cameraUnavailable);
        shadowOf(cameras).removeCamera("0");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.googleServiceClient.cameraUnavailable);
        shadowOf(cameras).addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.googleServiceClient.cameraUnavailable);
    }
}
