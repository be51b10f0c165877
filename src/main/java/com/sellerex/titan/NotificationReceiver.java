package com.sellerex.titan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives the game's notification intents (extras msg, snd, id, userId), also with GameApp closed.
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Set first, so cancelNotification works even when no activity has run in this process.
        GameApp.setAppContext(context);
        NotificationHelper.showNotificationFromIntent(context, intent, GameApp.class);
    }
}
