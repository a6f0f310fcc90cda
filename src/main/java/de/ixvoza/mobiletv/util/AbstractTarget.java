/*
 * Gives every Picasso Target callback an empty body, so a subclass overrides only the load events
 * it needs and ignores the rest.
 */
package de.ixvoza.mobiletv.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public abstract class AbstractTarget implements Target {

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		// do nothing
	}

	@Override
	public void onBitmapFailed(Drawable errorDrawable) {
		// do nothing
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {
		// do nothing
	}

}
