// Stand-in for textjustify (com.bluejamesbond.text, not served by any registry): a text alignment.
package com.bluejamesbond.text.style;

import android.view.Gravity;

public enum TextAlignment {
    CENTER(Gravity.CENTER_HORIZONTAL);

    public final int gravity;

    TextAlignment(int gravity) {
        this.gravity = gravity;
    }
}
