/*
 * Checks that setup makes the activity the one getInstance returns, and that paused follows the
 * lifecycle. Setup ends resumed, so paused starts false, pause sets it and resume clears it again.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameAppTest {
    @Test
    public void startsAndFollowsPauseAndResume() {
        ActivityController<GameApp> controller = Robolectric.buildActivity(GameApp.class).setup();
        GameApp app = controller.get();
        assertSame(app, GameApp.getInstance());
        assertFalse(app.paused);
        controller.pause();
        assertTrue(app.paused);
        controller.resume();
        assertFalse(app.paused);
    }
}
