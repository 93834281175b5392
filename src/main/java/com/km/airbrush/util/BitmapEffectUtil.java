/*
 * Fades the four borders of a bitmap to transparency. The method draws the input onto a new
 * ARGB_8888 bitmap and recycles the input. It then makes four passes over the copy: top, bottom,
 * left and right. Each pass walks every column or row inward from its edge and gives the visible
 * pixels it meets rising alpha values. A pass only ever lowers a pixel's alpha, so where bands
 * overlap at the corners, the more transparent value from an earlier pass stays.
 */
package com.km.airbrush.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class BitmapEffectUtil {

	/**
	 * Make the edges of a bitmap transparent in a feathered way.
	 * The given bitmap is recycled.
	 * 
	 * @param bitmap
	 * @return Transparent faded bitmap
	 */
	public static Bitmap getGradualyTransparentEdgesBitmap(Bitmap bitmap) {
		// ARGB_8888 gives the copy an alpha channel, so the per-pixel alpha writes below take
		// effect whatever the input's config.
		Bitmap bmOut = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmOut);
		Paint paint = new Paint();
		paint.setAlpha(255);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		// The caller must not use the passed bitmap after this call.
		bitmap.recycle();
		// The ramp climbs by 1 up to 16, then by 5. The values 0..16 and 21..251 give 64 faded
		// pixels per line, and then alpha reaches 256 and the scan of that line stops.
		int startJump = 15;
		int jumpRate = 5;
		int pixel, alpha = 0, maxAlpha = 255, colorRgb = 255;
		int height = bmOut.getHeight();
		int width = bmOut.getWidth();

		// make top edge transparent
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				if (alpha > maxAlpha)
					break;
				pixel = bmOut.getPixel(x, y);
				float aF = Color.alpha(pixel);
				// Fully transparent pixels are skipped and do not advance the ramp, so the fade
				// starts at the first visible pixel.
				if (aF != 0) {
					if ((aF > alpha) || (aF == colorRgb))
						bmOut.setPixel(x, y, Color.argb(alpha, Color.red(pixel),
								Color.green(pixel), Color.blue(pixel)));
					if (alpha > startJump) {
						alpha += jumpRate;
					} else
						alpha++;
				}
			}
			alpha = 0;
		}
		alpha = 0;
		// make bottom edge transparent
		for (int x = 0; x < width; x++) {
			for (int y = height - 1; y >= 0; y--) {
				if (alpha > maxAlpha)
					break;
				pixel = bmOut.getPixel(x, y);
				float aF = Color.alpha(pixel);
				if (aF != 0) {
					if ((aF > alpha) || (aF == colorRgb))
						bmOut.setPixel(x, y, Color.argb(alpha, Color.red(pixel),
								Color.green(pixel), Color.blue(pixel)));
					if (alpha > startJump) {
						alpha += jumpRate;
					} else
						alpha++;
				}
			}
			alpha = 0;
		}
		alpha = 0;
		// make left edge transparent
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (alpha > maxAlpha)
					break;
				pixel = bmOut.getPixel(x, y);
				float aF = Color.alpha(pixel);
				if (aF != 0) {
					if ((aF > alpha) || (aF == colorRgb))
						bmOut.setPixel(x, y, Color.argb(alpha, Color.red(pixel),
								Color.green(pixel), Color.blue(pixel)));
					if (alpha > startJump) {
						alpha += jumpRate;
					} else
						alpha++;
				}
			}
			alpha = 0;
		}
		alpha = 0;
		// make right edge transparent
		for (int y = 0; y < height; y++) {
			for (int x = width - 1; x >= 0; x--) {
				if (alpha > maxAlpha)
					break;
				pixel = bmOut.getPixel(x, y);
				float aF = Color.alpha(pixel);
				if (aF != 0) {
					if ((aF > alpha) || (aF == colorRgb))
						bmOut.setPixel(x, y, Color.argb(alpha, Color.red(pixel),
								Color.green(pixel), Color.blue(pixel)));
					if (alpha > startJump) {
						alpha += jumpRate;
					} else
						alpha++;
				}
			}
			alpha = 0;
		}
		return bmOut;
	}

}
