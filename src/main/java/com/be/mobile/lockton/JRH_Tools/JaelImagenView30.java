/*
 * ImageView that, once it has a drawable, takes the full offered width and a height of 40 percent
 * of it, so a width of 400 gives 160; without a drawable it measures normally.
 */
package com.be.mobile.lockton.JRH_Tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class JaelImagenView30 extends ImageView {
    public JaelImagenView30(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getDrawable() != null) {
            int specSize = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(specSize, (specSize * 40) / 100);
        } else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
