/*
 * Watches an EditText and, on every change, cuts its text back to maxLength characters, moving the
 * cursor back inside the shorter text.
 */
package com.renledex.xiangshui.splash.utils;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Cuts the text of an EditText to maxLength characters, keeping the cursor in the text.
 */
public class MaxLengthWatcher implements TextWatcher {
    private final int maxLength;
    private final EditText editText;

    public MaxLengthWatcher(int maxLength, EditText editText) {
        this.maxLength = maxLength;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Editable editable = editText.getText();
        if (editable.length() > maxLength) {
            int selEnd = Selection.getSelectionEnd(editable);
            // setText calls this watcher again, but the new text is no longer too long, so that
            // second call does nothing and there is no loop.
            editText.setText(editable.toString().substring(0, maxLength));
            editable = editText.getText();
            // The cursor position is clamped to the new length. With maxLength 10, pasting 5
            // characters at position 8 leaves the cursor at 13, which becomes 10.
            Selection.setSelection(editable, Math.min(selEnd, editable.length()));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
