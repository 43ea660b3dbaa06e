/*
 * Button that, when inflated from XML, sets a typeface from the assets folder "fonts/", read from
 * the LocktonButton styleable like LocktonButton does; unlike that class it applies no stored
 * colors.
 */
package com.be.mobile.lockton.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.be.mobile.lockton.R;

public class LocktonButton2 extends Button {

    public LocktonButton2(Context context) {
        super(context);
        init(null);
    }

    public LocktonButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LocktonButton2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LocktonButton);
            String fontName = a.getString(0);
            AssetManager assetManager = getContext().getAssets();
            Typeface tf;

            // Without a font attribute, Typeface.DEFAULT replaces any typeface the XML or style
            // set.
            if (fontName != null)
                tf = Typeface.createFromAsset(assetManager, "fonts/" + fontName);
            else
                tf = Typeface.DEFAULT;

            setTypeface(tf);
            a.recycle();
        }
    }
}
