/*
 * ImageView tinted with the "C_principal" color from the "LocktonUser" preferences, defaulting to
 * #0090df, that fills all the space its parent offers whenever it has a drawable.
 */
package com.be.mobile.lockton.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

public class Lockton_IV extends ImageView {

    public Lockton_IV(Context contexto, AttributeSet attrs) {
        super(contexto, attrs);

        this.setColorFilter(Color.parseColor(contexto.getSharedPreferences("LocktonUser",Context.MODE_PRIVATE).getString("C_principal","#0090df")));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getDrawable()!=null){
            // The spec mode is ignored, so wrap_content under an AT_MOST limit of 300px still
            // measures 300px.
            int width= MeasureSpec.getSize(widthMeasureSpec);
            int height=MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width,height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
