// Stand-in for the expanding collection background view: shows the selected card's main background.
package com.ramotion.expandingcollection;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ECBackgroundSwitcherView extends ImageView {

    public ECBackgroundSwitcherView(Context context) {
        this(context, null);
    }

    public ECBackgroundSwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    void show(Integer resource) {
        if (resource != null) {
            setImageResource(resource);
        } else {
            setImageDrawable(null);
        }
    }
}
