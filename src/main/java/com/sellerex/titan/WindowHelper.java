package com.sellerex.titan;

import android.view.View;

/**
 * Keeps the game's window full screen: the system bars hide again whenever the window comes back.
 */
class WindowHelper {
    final GameApp activity;

    WindowHelper(GameApp app) {
        activity = app;
    }

    void refresh() {
        // The layout flags keep the view's size fixed when the bars show; a swipe shows the bars
        // only briefly under IMMERSIVE_STICKY.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
