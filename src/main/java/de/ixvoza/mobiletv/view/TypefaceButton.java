/*
 * Button that uses the application's shared regular typeface when it has been loaded. Otherwise it
 * keeps the typeface from its style.
 */
package de.ixvoza.mobiletv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import de.ixvoza.mobiletv.BaseApplication;

/**
 * A Button in the app's regular typeface (once the application has loaded it).
 */
public class TypefaceButton extends Button {

    public TypefaceButton(Context context) {
        this(context, null);
    }

    public TypefaceButton(Context context, AttributeSet attrs) {
        // Passing buttonStyle keeps the platform button look for buttons inflated from XML.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public TypefaceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The null check lets buttons built before the font loads keep the style's typeface.
        if (BaseApplication.robotoRegularTypeface != null) {
            setTypeface(BaseApplication.robotoRegularTypeface);
        }
    }
}
