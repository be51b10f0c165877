/*
 * Sends the game's notification broadcast to NotificationReceiver and reads the result through
 * Robolectric's NotificationManager shadow. The tests expect a notification only while GameApp is
 * paused. It is posted under the hash of userId, or under the hash of the title when userId is
 * null, and its content intent reopens GameApp with userId.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private static void send(Context context, String userId, int id) {
        Intent intent = new Intent(context, NotificationReceiver.class).putExtra("msg", "Your titan is ready")
                .putExtra("snd", "").putExtra("id", id).putExtra("userId", userId);
        context.sendBroadcast(intent);
        // Robolectric queues the broadcast on the main looper, so idling delivers it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void postedOnlyWhileTheGameIsAway() {
        ActivityController<GameApp> controller = Robolectric.buildActivity(GameApp.class).setup();
        GameApp app = controller.get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        controller.pause();
        send(app, "player-7", 1);
        assertEquals(1, shadowOf(manager).size());
        // The id extra was 1, yet the notification is looked up under "player-7".hashCode(), so
        // the expected id is derived from userId.
        Notification notification = shadowOf(manager).getNotification("player-7".hashCode());
        assertEquals("Titan", shadowOf(notification).getContentTitle());
        assertEquals("Your titan is ready", shadowOf(notification).getContentText());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GameApp.class.getName(), opens.getComponent().getClassName());
        assertEquals("player-7", opens.getStringExtra("userId"));

        controller.resume();
        // After resume, a second send leaves zero notifications, even with the first one's id as
        // its id extra. So nothing new is posted, and the earlier notification must be cleared as
        // well.
        send(app, "player-8", "player-7".hashCode());
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void postedUnderTheTitleWithoutAUser() {
        ActivityController<GameApp> controller = Robolectric.buildActivity(GameApp.class).setup().pause();
        send(controller.get(), null, 2);
        NotificationManager manager = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // With no userId, the id is derived from the title Titan instead.
        assertEquals("Your titan is ready", shadowOf(shadowOf(manager).getNotification("Titan".hashCode())).getContentText());
    }
}
