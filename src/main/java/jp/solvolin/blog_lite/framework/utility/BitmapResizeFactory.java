/*
 * Holds one bitmap with its starting width and height, and produces a scaled copy or a copy with
 * rounded corners. Both operations size their output from the dimensions captured at construction,
 * not from the bitmap they draw. A call to resize or to roundCut() consumes originBitmap, so at
 * most one of them should be made on an instance unless resize returned the same object.
 */
package jp.solvolin.blog_lite.framework.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Wraps one bitmap. resize and roundCut recycle their input, so originBitmap is unusable after
 * either call, unless resize returned it unchanged.
 */
public class BitmapResizeFactory {

	/**
	 * Set once in the constructor and never updated, so reduction and roundCut keep working from
	 * the original size even after resize.
	 */
	private int defaultWidth;
	private int defaultHeight;
	private Bitmap originBitmap;


	public BitmapResizeFactory(Bitmap bitmap) {
		originBitmap = bitmap;
		defaultWidth = bitmap.getWidth();
		defaultHeight = bitmap.getHeight();
	}


	public BitmapResizeFactory(Resources res, int id) {
		originBitmap = BitmapFactory.decodeResource(res, id);
		defaultWidth = originBitmap.getWidth();
		defaultHeight = originBitmap.getHeight();
	}

	public Bitmap getOriginBitmap() {
		return originBitmap;
	}

	/**
	 * @param ratio
	 * @return
	 */
	public Bitmap reduction(float ratio) {
		// A ratio of 2 on a 400x300 bitmap asks resize for 200x150.
		return resize(defaultWidth/ratio, defaultHeight/ratio);
	}

	/**
	 * @param resizeWidth
	 * @param resizeHeight
	 * @return
	 */
	public Bitmap resize(float resizeWidth, float resizeHeight) {

		Matrix matrix = new Matrix();

		// Scale factors relative to the original size: 200 / 400 = 0.5 and 150 / 300 = 0.5.
		float resizeScaleWidth = resizeWidth / defaultWidth;
		float resizeScaleHeight = resizeHeight / defaultHeight;

		matrix.postScale(resizeScaleWidth, resizeScaleHeight);

		// The last argument turns on filtering, which smooths the scaled pixels.
		Bitmap resizeBitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, true);

		// createBitmap hands back the original itself when the size does not change.
		if (resizeBitmap != originBitmap) {
			originBitmap.recycle();
		}

		return resizeBitmap;
	}

	public Bitmap roundCut(){
        // Works on originBitmap, which is recycled afterwards.
        return roundCut(originBitmap);
    }

	/**
	 * @param bitmap
	 * @return
	 */
	public Bitmap roundCut(Bitmap bitmap) {

		// The output is 80% of the original size, e.g. 400x300 becomes 320x240, whatever the size
		// of the bitmap passed in.
		int w = (int) (defaultWidth * .8f);
        int h = (int) (defaultHeight * .8f);

        Bitmap clipArea = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas clipCanvas = new Canvas(clipArea);
        // Draws an opaque rounded rectangle with a corner radius of 10 to serve as the mask.
        clipCanvas.drawRoundRect(new RectF(0, 0, w, h), 10, 10, new Paint(Paint.ANTI_ALIAS_FLAG));

        Bitmap roundedImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundedImage);

        Paint paint = new Paint();
        canvas.drawBitmap(clipArea, 0, 0, paint);
        // The mask must be drawn before SRC_IN is set: SRC_IN then keeps the image's pixels only
        // where the mask is opaque, which cuts off the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Reads defaultWidth x defaultHeight from the source and scales it into the w x h mask
        // area.
        canvas.drawBitmap(bitmap, new Rect(0, 0, defaultWidth, defaultHeight), new Rect(0, 0, w, h), paint);
        bitmap.recycle();
        return roundedImage;
	}
}
