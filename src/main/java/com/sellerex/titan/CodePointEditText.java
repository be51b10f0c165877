/*
 * Text field that reports selection changes to the game counted in code points rather than UTF-16
 * units, and restores keyboard and window state when its window regains focus. The constructor
 * attaches an editor-action handler and a text watcher, and each selection change is converted and
 * posted to the app as a task.
 */
package com.sellerex.titan;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;

class CodePointEditText extends EditText {
    static final Runnable noOpRunnable = new NoOpRunnable();
    boolean keyboardRequested;

    public CodePointEditText(Context context) {
        super(context);
        setOnEditorActionListener(new EditorActionHandler(this));
        addTextChangedListener(new TextChangeWatcher(this));
    }

    /**
     * Steps one or two chars per code point; for example, a string holding one surrogate-pair
     * emoji followed by "a" has length 3 but counts as 2.
     */
    private static int countCodePoints(String text) {
        int codePointCount = 0;
        int length = text.length();

        for (int offset = 0; offset < length; ++codePointCount) {
            offset += Character.charCount(text.codePointAt(offset));
        }

        return codePointCount;
    }

    @Override
    protected void onSelectionChanged(int start, int end) {
        super.onSelectionChanged(start, end);
        GameApp app = GameApp.getInstance();
        Editable text = getText();
        // Offsets are converted from the prefix up to each end, so a selection after that emoji at
        // char offset 2 is reported as code point offset 1.
        int codePointStart = countCodePoints(text.subSequence(0, start).toString());
        // A collapsed selection reuses the start count and skips a second scan.
        int codePointEnd = end == start ? codePointStart : countCodePoints(text.subSequence(0, end).toString());
        app.postRunnable(new SelectionChangeTask(this, codePointStart, codePointEnd));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            if (VirtualKeyboardHandler.keyboardActive && hasFocus()) {
                VirtualKeyboardHandler.showKeyboard();
            }

            GameApp app = GameApp.getInstance();
            // The app instance may be null, so the refresh and focus callback are skipped in that
            // case.
            if (app != null) {
                app.windowHelper.refresh();
                app.onInputFocusRestored();
            }
        }
    }
}
