/*
 * Places an image loaded by Picasso on a chosen side of a TextView. The two-argument constructor,
 * used when inflating from XML, reads the side from the first attribute of the PicassoTopTextView
 * styleable, and the other constructors keep the default "left". Each Target callback switches on
 * that value: "top", "bottom" and "left" map to their own slots, and any other string, such as
 * "right", falls to the right slot. Each callback sets the other three sides to null and uses
 * intrinsic bounds.
 */
package de.ixvoza.mobiletv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.ixvoza.mobiletv.R;

/**
 * Replaces a usual TextView. Allows usage of an URL for an image to be displayed at the side of the View given by
 * the alignment attribute ("left" by default), without Picasso manually setting a drawable.
 */

public class PicassoTopTextView extends TextView implements Target {
    private Context context;
    /**
     * Never null after construction: the field starts as "left", and the styled-attribute read
     * replaces a null or empty value with "left", so the string switches below cannot fail on
     * null.
     */
    private String alignment = "left";

    public PicassoTopTextView(Context context) {
        super(context);
        this.context = context;
    }

    public PicassoTopTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public PicassoTopTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray picassoTopTextViewAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PicassoTopTextView, 0, 0);
        try {
            // Index 0 is the first attribute declared in the PicassoTopTextView styleable;
            // getString yields null when the XML omits it.
            alignment = picassoTopTextViewAttrs.getString(0);

            if (alignment == null || alignment.equals("")) {
                alignment = "left";
            }
        } finally {
            // Recycling in finally returns the TypedArray to the pool even if reading throws.
            picassoTopTextViewAttrs.recycle();
        }

    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        Log.d("PicassoTextView", getText() + " failed to load image");
        switch (alignment) {
            case "top":
                setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                break;
            case "bottom":
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
                break;
            case "left":
                setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                break;
            default:
                // Any alignment other than the three named ones lands on the right side.
                setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        if (bitmap == null) {
            Log.d("PicassoTextView", getText() + " loaded image, but null");
        }

        Log.d("PicassoTextView", getText() + " loaded image");

        switch (alignment) {
            case "top":
                // Each branch wraps the bitmap in a new BitmapDrawable with the view's resources,
                // so it is scaled for the screen density.
                setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(context.getResources(), bitmap), null, null);
                break;
            case "bottom":
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, new BitmapDrawable(context.getResources(), bitmap));
                break;
            case "left":
                setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(context.getResources(), bitmap), null, null, null);
                break;
            default:
                setCompoundDrawablesWithIntrinsicBounds(null, null, new BitmapDrawable(context.getResources(), bitmap), null);
        }
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
        switch (alignment) {
            case "top":
                setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                break;
            case "bottom":
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
                break;
            case "left":
                setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                break;
            default:
                setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
    }
}
