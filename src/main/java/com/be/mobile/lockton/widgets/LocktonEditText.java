/*
 * EditText that applies a typeface from the assets folder "fonts/", named by the first attribute
 * of its own LocktonEditText styleable, whenever it is created with XML attributes; the
 * one-argument constructor passes null and keeps the default typeface.
 */
package com.be.mobile.lockton.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.be.mobile.lockton.R;

public class LocktonEditText extends EditText{

    public LocktonEditText(Context context) {
        super(context);
        init(null);
    }

    public LocktonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LocktonEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LocktonEditText);
            String fontName = a.getString(0);
            AssetManager assetManager = getContext().getAssets();
            Typeface tf;

            // createFromAsset throws a RuntimeException when the named file is not in assets, so
            // the attribute must match an existing file name, extension included.
            if (fontName != null)
                tf = Typeface.createFromAsset(assetManager, "fonts/" + fontName);
            else
                tf = Typeface.DEFAULT;

            setTypeface(tf);
            a.recycle();
        }
    }
}
