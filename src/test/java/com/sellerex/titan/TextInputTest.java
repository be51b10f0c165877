/*
 * Checks what the text field hands to VirtualKeyboardHandler: the text, the selection counted in
 * code points and the editor action. It also checks that keyboardActive shows or hides the soft
 * keyboard, and that the keyboard returns when the window regains focus.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextInputTest {
    @Test
    public void textAndSelectionReachTheGameInCodePoints() {
        CodePointEditText field = Host.start().textField;
        field.setText("a\uD83D\uDE00b");
        field.setSelection(3, 4);
        // The selection is expected to arrive through a posted task, so the looper is idled before
        // reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a\uD83D\uDE00b", VirtualKeyboardHandler.text);
        assertEquals(2, VirtualKeyboardHandler.selectionStart);
        assertEquals(3, VirtualKeyboardHandler.selectionEnd);
    }

    @Test
    public void editorActionReachesTheGame() {
        Host.start().textField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(EditorInfo.IME_ACTION_DONE, VirtualKeyboardHandler.editorAction);
    }

    @Test
    public void regainedFocusShowsTheActiveKeyboard() {
        GameApp app = Host.start();
        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        VirtualKeyboardHandler.setKeyboardActive(true);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        keyboard.hideSoftInputFromWindow(app.textField.getWindowToken(), 0);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // The test expects regaining window focus, with keyboardActive still true, to show the
        // keyboard again.
        app.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        VirtualKeyboardHandler.setKeyboardActive(false);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
}
