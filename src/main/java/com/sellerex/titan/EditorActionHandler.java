package com.sellerex.titan;

import android.view.KeyEvent;
import android.widget.TextView;

// Hands the editor action (done, or enter from a hardware key) to the game.
class EditorActionHandler implements TextView.OnEditorActionListener {
    final CodePointEditText editText;

    EditorActionHandler(CodePointEditText editText) {
        this.editText = editText;
    }

    /**
     * Returning true consumes every action, so the field's own handling of it (moving focus,
     * hiding the keyboard on done) never runs.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        VirtualKeyboardHandler.editorAction = actionId;
        return true;
    }
}
