package com.sellerex.titan;

// Hands the field's selection, in code points, to the game on its thread.
class SelectionChangeTask implements Runnable {
    final CodePointEditText editText;
    final int start;
    final int end;

    SelectionChangeTask(CodePointEditText editText, int start, int end) {
        this.editText = editText;
        this.start = start;
        this.end = end;
    }

    @Override
    public void run() {
        // Two separate writes: a reader on another thread can see the new start with the old end.
        VirtualKeyboardHandler.selectionStart = start;
        VirtualKeyboardHandler.selectionEnd = end;
    }
}
