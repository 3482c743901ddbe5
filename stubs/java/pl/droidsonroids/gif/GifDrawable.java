/*
 * Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable). That library is served,
 * but it decodes GIFs in native code, and under Robolectric (this app's host here) its class
 * fails to load (ExceptionInInitializerError), which would break every page of the key pager.
 * This plain Drawable shows the GIF resource's first frame, decoded by BitmapFactory; it does
 * not animate.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.IOException;

public class GifDrawable extends Drawable {

    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    /**
     * @throws Resources.NotFoundException when there is no such resource
     * @throws IOException when the resource is not a picture BitmapFactory can decode
     */
    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        mBitmap = BitmapFactory.decodeResource(res, id);
        if (mBitmap == null) {
            throw new IOException("cannot decode resource " + res.getResourceName(id));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, null, getBounds(), mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
