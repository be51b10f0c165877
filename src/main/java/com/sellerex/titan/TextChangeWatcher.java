/*
 * Copies the whole field text into VirtualKeyboardHandler.text after each edit. The two earlier
 * callbacks are left empty, so only the finished text reaches the game.
 */
package com.sellerex.titan;

import android.text.Editable;
import android.text.TextWatcher;

// Hands the field's text to the game whenever it changes.
class TextChangeWatcher implements TextWatcher {
    final CodePointEditText editText;

    TextChangeWatcher(CodePointEditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        VirtualKeyboardHandler.text = text.toString();
    }
}
