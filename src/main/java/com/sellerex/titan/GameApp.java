package com.sellerex.titan;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The game's activity: owns the text field, billing and the sign-in client, and runs the game's
 * tasks. The engine and its renderer are not part of this project.
 */
public class GameApp extends Activity {
    static final String TAG = "titan";
    private static GameApp instance;
    private static Context appContext;

    /**
     * Posts from any thread land on the main thread, and always on a later turn, never inline.
     */
    private final Handler gameHandler = new Handler(Looper.getMainLooper());
    final WindowHelper windowHelper = new WindowHelper(this);
    /**
     * True until the first onResume.
     */
    volatile boolean paused = true;
    CodePointEditText textField;
    InAppBillingManager billingManager;
    GoogleServiceClient googleServiceClient;

    public static GameApp getInstance() {
        return instance;
    }

    static void setAppContext(Context context) {
        // The application context outlives this activity and any receiver context, so the static
        // field keeps no ended component alive.
        appContext = context.getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so getInstance returns the newest GameApp while the field and clients are
        // built.
        instance = this;
        setAppContext(this);
        textField = new CodePointEditText(this);
        setContentView(textField);
        billingManager = new InAppBillingManager(this, getString(R.string.developer_payload));
        googleServiceClient = new GoogleServiceClient(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        windowHelper.refresh();
    }

    @Override
    protected void onPause() {
        // Set before super.onPause, so the game sees the pause from the start of it.
        paused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        billingManager.destroy();
        // A newer GameApp may already have replaced the instance; only the one that is ending
        // clears it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with request code 10000004 go to billing; every other result goes to the
        // framework.
        if (requestCode == 10000004) {
            billingManager.onPurchaseResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Runs a task on the game's thread; with no engine loop here that is the main looper.
    void postRunnable(Runnable task) {
        gameHandler.post(task);
    }

    static void debuggerException(Exception exception) {
        Log.e(TAG, "caught", exception);
    }

    static void cancelNotification(int id) {
        // Null until an activity or NotificationReceiver sets it; the cancel is then skipped
        // without a trace.
        if (appContext != null) {
            NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(id);
        }
    }

    // The window has focus again: the text field takes input back when the keyboard is open.
    void onInputFocusRestored() {
        if (VirtualKeyboardHandler.keyboardActive) {
            textField.requestFocus();
        }
    }
}
