// Stand-in for WheelPicker's WheelCurvedPicker (com.aigestudio.wheelpicker): the picker as the
// layouts declare it, drawn flat.
package com.aigestudio.wheelpicker.view;

import android.content.Context;
import android.util.AttributeSet;

import com.aigestudio.wheelpicker.core.AbstractWheelPicker;

public class WheelCurvedPicker extends AbstractWheelPicker {

    public WheelCurvedPicker(Context context) {
        this(context, null);
    }

    public WheelCurvedPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
