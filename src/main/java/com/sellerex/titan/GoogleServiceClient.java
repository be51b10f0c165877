package com.sellerex.titan;

import android.content.Context;
import android.hardware.camera2.CameraManager;

import standin.SignInService;

/**
 * The game's sign-in client, and the camera availability that the game asks it for.
 */
class GoogleServiceClient {
    // Set when an interactive sign-in ends cancelled; the game resets it once read.
    static volatile boolean signInCanceled;

    final GameApp activity;
    final SignInService signInService = new SignInService();
    volatile boolean cameraUnavailable;
    volatile boolean signedIn;

    GoogleServiceClient(GameApp app) {
        activity = app;
        CameraManager cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // With a null handler the callbacks run on the looper of the thread that registers them,
        // here the main one.
        cameraManager.registerAvailabilityCallback(new CameraAvailabilityCallback(this), null);
    }

    static void onSignInCanceled() {
        signInCanceled = true;
    }

    void signIn(boolean silent) {
        // A null account from the service counts as not signed in.
        signedIn = signInService.signIn(silent) != null;
        // Only a failed interactive sign-in reports a cancel; a silent one fails quietly.
        if (!signedIn && !silent) {
            activity.postRunnable(new SignInCanceledRunnable(this));
        }
    }

    void signOut() {
        signInService.signOut();
        signedIn = false;
    }
}
