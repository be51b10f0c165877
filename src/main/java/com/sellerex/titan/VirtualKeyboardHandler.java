package com.sellerex.titan;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * The game's side of its text field: the game opens and closes the soft keyboard here and reads
 * the text, the selection (in code points) and the last editor action that the field hands on.
 */
class VirtualKeyboardHandler {
    static volatile boolean keyboardActive;
    /**
     * Empty, never null, before any input.
     */
    static volatile String text = "";
    static volatile int selectionStart;
    static volatile int selectionEnd;
    // -1 until the player ends an input with done or enter; the game resets it once read.
    static volatile int editorAction = -1;

    private static InputMethodManager inputMethodManager(GameApp app) {
        return (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    static void setKeyboardActive(boolean active) {
        // The flag is set even with no activity, so a later focus return still reopens the
        // keyboard.
        keyboardActive = active;
        GameApp app = GameApp.getInstance();
        if (active) {
            showKeyboard();
        } else if (app != null) {
            // With no activity only the flag changes.
            inputMethodManager(app).hideSoftInputFromWindow(app.textField.getWindowToken(), 0);
        }
    }

    static void showKeyboard() {
        GameApp app = GameApp.getInstance();
        if (app != null) {
            // showSoftInput has no effect for a view without input focus, hence the request first.
            app.textField.requestFocus();
            inputMethodManager(app).showSoftInput(app.textField, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
