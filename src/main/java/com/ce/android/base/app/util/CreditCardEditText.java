/*
 * Adds a text watcher in the constructor that rewrites the text into its grouped form whenever the
 * two differ. It then restores the cursor by counting the non-space characters that were before
 * it. The rewrite fires afterTextChanged again, but that pass finds the text already grouped and
 * stops, so there is no loop.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Card number field: groups the characters in fours with a space between groups as the user types.
 */
public class CreditCardEditText extends AppCompatEditText {

    public CreditCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String grouped = group(s.toString());
                if (!grouped.equals(s.toString())) {
                    int cursor = getSelectionEnd();
                    // Counts only real characters before the cursor; a negative selection end is
                    // clamped to 0.
                    int charsBeforeCursor = s.subSequence(0, Math.max(cursor, 0)).toString().replace(" ", "").length();
                    s.replace(0, s.length(), grouped);
                    // Adds one space for every full group of four before the cursor, e.g. 5
                    // characters gives 5 + 4/4 = 6, just after "1234 5".
                    int pos = charsBeforeCursor + Math.max(charsBeforeCursor - 1, 0) / 4;
                    setSelection(Math.min(pos, s.length()));
                }
            }
        });
    }

    private static String group(String text) {
        String chars = text.replace(" ", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < chars.length(); i++) {
            // A space goes before every fourth character after the first, so "12345678" becomes
            // "1234 5678".
            if (i > 0 && i % 4 == 0) {
                grouped.append(' ');
            }
            grouped.append(chars.charAt(i));
        }
        return grouped.toString();
    }
}
