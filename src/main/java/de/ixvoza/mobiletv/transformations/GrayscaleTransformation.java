package de.ixvoza.mobiletv.transformations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * <p>Creates a grayscale picasso transformation
 *    used to apply a grayscale transformation to bitmaps (also images) </p>
 */
public class GrayscaleTransformation implements Transformation {

    /**
     * Transforms a bitmap to grayscale.
     *
     * @param source The input bitmap to convert
     * @return a grayscale version of the handed parameter source.
     */
    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);

        ColorMatrix mt = new ColorMatrix();
        // Saturation 0 removes all colour.
        mt.setSaturation(0);

        Paint paint = new Paint();
        // An alpha of 20 out of 255 draws the image at about 8% opacity onto the transparent
        // result.
        paint.setAlpha(20);
        paint.setColorFilter(new ColorMatrixColorFilter(mt));

        c.drawBitmap(source, 0, 0, paint);

        // Picasso requires the source to be recycled when a transform returns a new bitmap.
        source.recycle();

        return result;
    }

    @Override
    public String key() {
        // Picasso uses this key for caching. Change it whenever the output changes.
        return "GrayscaleTransformation()";
    }
}
