/*
 * Mirrors CameraManager availability events into the cameraUnavailable flag on the given
 * GoogleServiceClient.
 */
package com.sellerex.titan;

import android.hardware.camera2.CameraManager;

class CameraAvailabilityCallback
        extends CameraManager.AvailabilityCallback
{
    final GoogleServiceClient client;

    CameraAvailabilityCallback(GoogleServiceClient client)
    {
        super();
        this.client = client;
    }

    @Override
    public void onCameraAvailable(String cameraId)
    {
        // cameraId is ignored, so any one camera becoming available clears the flag, even if
        // another remains unavailable.
        this.client.cameraUnavailable = false;
    }

    @Override
    public void onCameraUnavailable(String cameraId)
    {
        this.client.cameraUnavailable = true;
    }
}
