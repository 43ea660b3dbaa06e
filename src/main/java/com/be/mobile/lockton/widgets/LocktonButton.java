/*
 * Button that, when inflated from XML, takes a typeface from the assets folder "fonts/" named by
 * its first styleable attribute, then tints its background and sets its text color from hex
 * strings in the "LocktonUser" shared preferences. Each constructor ends in init, so buttons built
 * in code skip the font but still get the stored colors.
 */
package com.be.mobile.lockton.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.be.mobile.lockton.R;

public class LocktonButton extends Button {

    public LocktonButton(Context context) {
        super(context);
        init(null);
    }

    public LocktonButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LocktonButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LocktonButton);
            // Index 0 is the first LocktonButton styleable attribute; it is null when the layout
            // leaves it unset.
            String fontName = a.getString(0);
            AssetManager assetManager = getContext().getAssets();
            Typeface tf;

            if (fontName != null)
                tf = Typeface.createFromAsset(assetManager, "fonts/" + fontName);
            else
                tf = Typeface.DEFAULT;

            setTypeface(tf);
            a.recycle();
        }
        Context contexto = getContext();
        // SRC_ATOP keeps the background's shape and alpha but fills it with the stored color;
        // Color.parseColor throws on a stored value that is not a valid color.
        getBackground().setColorFilter(Color.parseColor(contexto.getSharedPreferences("LocktonUser",Context.MODE_PRIVATE).getString("C_botonPrincipal_Fondo","#0090DF")), PorterDuff.Mode.SRC_ATOP);
        setTextColor(Color.parseColor(contexto.getSharedPreferences("LocktonUser",Context.MODE_PRIVATE).getString("C_botonPrincipal_Fuente", "#FFFFFF")));
    }
}
