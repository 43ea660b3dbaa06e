package com.be.mobile.lockton.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's label. The code only sets its text, colours and clicks, and casts it to TextView.
 */
public class LabelView extends TextView {

    /**
     * The three constructors let it be made in code and inflated from layouts, with or without a
     * style.
     */
    public LabelView(Context context) {
        super(context);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
