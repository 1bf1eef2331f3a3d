package com.selneno.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Amount field whose cursor always stays after the last character, so typed digits shift the
 * amount in from the right.
 */
public class EditTextAlwaysLast extends EditText {

    public EditTextAlwaysLast(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        if (getText() != null && (selStart != getText().length() || selEnd != getText().length())) {
            setSelection(getText().length());
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }
}
