/*
 * Builds, in code, a horizontal row with a minus button, a centred value text and a plus button.
 * Each button steps the value by one through setValue, which clamps it into the bounds and redraws
 * the text. Changing either bound calls setValue again with the current value, so the shown number
 * stays in range.
 */
package com.ce.android.base.app.util.number_picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A minus button, the value and a plus button. The value is kept between the minimum and the
 * maximum.
 */
public class HorizontalNumberPicker extends LinearLayout {

    private final TextView valueTextView;
    /**
     * Default range is 0 to Integer.MAX_VALUE, starting at 0.
     */
    private int minValue = 0;
    private int maxValue = Integer.MAX_VALUE;
    private int value = 0;

    public HorizontalNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button minusButton = new Button(context);
        minusButton.setText("-");
        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the minimum this is clamped back, e.g. min 0, value 0: -1 becomes max(0, -1)
                // = 0.
                setValue(value - 1);
            }
        });
        valueTextView = new TextView(context);
        valueTextView.setGravity(Gravity.CENTER);
        valueTextView.setMinEms(2);
        Button plusButton = new Button(context);
        plusButton.setText("+");
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setValue(value + 1);
            }
        });
        addView(minusButton);
        addView(valueTextView);
        addView(plusButton);
        // Shows the starting value, because the text view is empty until setValue runs.
        setValue(value);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // Pulls the current value into the new bound, e.g. value 3 with a new minimum of 5 becomes
        // 5.
        setValue(value);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        setValue(value);
    }

    public void setValue(int value) {
        // The upper bound is applied first, then the lower. Example: min 1, max 10, input 12 gives
        // min(10, 12) = 10, then max(1, 10) = 10. If min is above max, min wins.
        this.value = Math.max(minValue, Math.min(maxValue, value));
        valueTextView.setText(String.valueOf(this.value));
    }

    public int getValue() {
        return value;
    }
}
