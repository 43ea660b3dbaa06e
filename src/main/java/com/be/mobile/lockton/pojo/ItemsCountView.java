package com.be.mobile.lockton.pojo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows which home card is current, as "n / total".
 */
public class ItemsCountView extends TextView {

    public ItemsCountView(Context context) {
        super(context);
    }

    public ItemsCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemsCountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called by the card pager's selection listener: selectedPosition is the 0-based index of the
     * card now shown and totalOffset the number of cards. scrolledOffset is not shown.
     */
    public void update(int selectedPosition, int scrolledOffset, int totalOffset) {
        // The position is 0-based, so the first of five cards reads "1 / 5" and the last reads "5
        // / 5".
        setText((selectedPosition + 1) + " / " + totalOffset);
    }
}
