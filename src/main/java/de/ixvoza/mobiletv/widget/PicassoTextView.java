/*
 * Shows an image loaded by Picasso as the left compound drawable of a TextView. The view itself is
 * the Picasso Target, so the placeholder from onPrepareLoad, the bitmap from onBitmapLoaded or the
 * error drawable from onBitmapFailed each replace the left drawable in turn, and top, right and
 * bottom stay empty.
 */
package de.ixvoza.mobiletv.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Replaces a usual TextView. Allows usage of an URL for an image to be displayed to the left of the View, without
 * Picasso manually setting a drawable.
 */

public class PicassoTextView extends TextView implements Target {
    /**
     * Only used to reach Resources when the loaded bitmap is wrapped in a BitmapDrawable.
     */
    private Context context;

    public PicassoTextView(Context context) {
        super(context);
        this.context = context;
    }

    public PicassoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public PicassoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        Log.d("PicassoTextView", getText() + " failed to load image");
        // setCompoundDrawables keeps the drawable's own bounds, unlike the intrinsic-bounds call
        // used for the loaded bitmap.
        setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        if (bitmap == null) {
            Log.d("PicassoTextView", getText() + " loaded image, but null");
        }
        Log.d("PicassoTextView", getText() + " loaded image");
        setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(context.getResources(), bitmap), null, null, null);
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
        setCompoundDrawables(drawable, null, null, null);
    }

}
