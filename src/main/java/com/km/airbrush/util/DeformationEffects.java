/*
 * Pixel-level effects on Android bitmaps. The first five methods read the shared static
 * AppUtils.mBmpImage: four warps map each output pixel back to a computed source coordinate and
 * copy that pixel, and doBrightness shifts every channel. The remaining methods take a bitmap,
 * read its pixels into an int array, edit the array and build a new bitmap from it, so the input
 * is not written. One of them returns an averaged colour instead of a bitmap. Each non-null bitmap
 * result has the source's size.
 */
package com.km.airbrush.util;

import android.graphics.Bitmap;
import android.graphics.Color;

public class DeformationEffects {
	/**
	 * Rotates each pixel around the centre by an angle that grows by fDegree radians per pixel of
	 * radius. For fDegree 0.01, a pixel 100 pixels out samples from 1 radian further round. An
	 * axis whose source falls outside the image keeps the output pixel's own coordinate.
	 */
	public static Bitmap getSwirlEffect(float fDegree) {
		Bitmap bGiven = null;
		int x, y, color;
		int nWidth = AppUtils.mBmpImage.getWidth();
		int nHeight = AppUtils.mBmpImage.getHeight();

		float fDistance, fNewX, fNewY;
		float fTheta;

		bGiven = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		FloatPoint[][] fpArray = new FloatPoint[nWidth][nHeight];
		Point mid = new Point();
		// Integer division, so a 401-pixel-wide image has its centre at x 200.
		mid.setX(nWidth / 2);
		mid.setY(nHeight / 2);
		int trueX, trueY;
		for (x = 0; x < nWidth; x++) {
			for (y = 0; y < nHeight; y++) {
				trueX = x - mid.getX();
				trueY = y - mid.getY();

				fTheta = (float) Math.atan2(trueY, trueX);
				fDistance = (float) Math.sqrt((trueX * trueX) + (trueY * trueY));

				fNewX = (float) (mid.getX() + (fDistance * Math.cos((fDegree
						* fDistance) + fTheta)));
				FloatPoint fp = new FloatPoint();
				// The test is strict, so a source at exactly 0 also falls back. The float is
				// truncated to an int index when it is sampled below.
				if (fNewX > 0 && fNewX < nWidth)
					fp.setX(fNewX);
				else
					fp.setX(x);
				fNewY = (float) (mid.getY() + (fDistance * Math.sin((fDegree
						* fDistance) + fTheta)));
				if (fNewY > 0 && fNewY < nHeight)
					fp.setY(fNewY);
				else
					fp.setY(y);
				fpArray[x][y] = fp;
				color = AppUtils.mBmpImage.getPixel(
						(int) fpArray[x][y].getX(),
						(int) fpArray[x][y].getY());
				bGiven.setPixel(x, y, color);
			}
		}

		return bGiven;
	}

	/**
	 * Magnifies the centre by remapping radius d to d*d*factor divided by the larger
	 * half-dimension. For a 400x300 image with factor 1, that half is 200, so d 100 samples from
	 * radius 50 and d 200 from radius 200.
	 */
	public static Bitmap getSphereEffect(float factor) {

		Bitmap bGiven = null;
		int x, y, color;
		int nWidth = AppUtils.mBmpImage.getWidth();
		int nHeight = AppUtils.mBmpImage.getHeight();

		float fDistance, fNewX, fNewY, fNewDistance;
		float fTheta;

		bGiven = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		FloatPoint[][] fpArray = new FloatPoint[nWidth][nHeight];
		Point mid = new Point();
		mid.setX(nWidth / 2);
		mid.setY(nHeight / 2);
		int trueX, trueY;
		for (x = 0; x < nWidth; x++) {
			for (y = 0; y < nHeight; y++) {
				trueX = x - mid.getX();
				trueY = y - mid.getY();

				fTheta = (float) Math.atan2(trueY, trueX);
				fDistance = (float) Math.sqrt((trueX * trueX) + (trueY * trueY));
				fNewDistance = ((fDistance * fDistance) * factor)
						/ Math.max(mid.getX(), mid.getY());
				fNewX = (float) (mid.getX() + (fNewDistance * Math.cos(fTheta)));
				FloatPoint fp = new FloatPoint();
				// A source outside the image on either axis makes the pixel copy (0,0). The y test
				// repeats the x test so that an x miss still ends at (0,0) instead of (0, fNewY).
				if (fNewX > 0 && fNewX < nWidth)
					fp.setX(fNewX);
				else {
					fp.setX(0);
					fp.setY(0);
				}
				fNewY = (float) (mid.getY() + (fNewDistance * Math.sin(fTheta)));
				if (fNewY > 0 && fNewY < nHeight && fNewX > 0
						&& fNewX < nWidth)
					fp.setY(fNewY);
				else {
					fp.setX(0);
					fp.setY(0);
				}
				fpArray[x][y] = fp;
				color = AppUtils.mBmpImage.getPixel(
						(int) fpArray[x][y].getX(),
						(int) fpArray[x][y].getY());
				bGiven.setPixel(x, y, color);
			}
		}

		return bGiven;
	}

	
	/**
	 * Shifts each pixel sideways by nWave*sin of its row and vertically by nWave*cos of its
	 * column, with a period of 128 pixels. For nWave 10, row 32 gives sin(pi/2) = 1, so that row
	 * samples 10 pixels to the right.
	 */
	public static Bitmap getWaveEffect(int nWave) {
		Bitmap bGiven = null;
		float x0 = 0, y0 = 0, newX, newY;
		int nWidth = AppUtils.mBmpImage.getWidth();
		int nHeight = AppUtils.mBmpImage.getHeight();
		FloatPoint[][] fpArray = new FloatPoint[nWidth][nHeight];
		bGiven = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		Point mid = new Point();
		mid.setX(nWidth / 2);
		mid.setY(nHeight / 2);
		for (int x = 0; x < nWidth; x++) {
			for (int y = 0; y < nHeight; y++) {
				x0 = (float) (nWave * Math.sin(2 * 3.1415 * y / 128));
				y0 = (float) (nWave * Math.cos(2 * 3.1415 * x / 128));
				newX = x + x0;
				newY = y + y0;
				FloatPoint fp = new FloatPoint();
				// Out-of-range sources are clamped to 0 per axis, so a shift past an edge copies
				// from the first column or row.
				if (newX > 0 && newX < nWidth)
					fp.setX(newX);
				else
					fp.setX(0);
				if (newY > 0 && newY < nHeight)
					fp.setY(newY);
				else
					fp.setY(0);
				int color;
				fpArray[x][y] = fp;
				color = AppUtils.mBmpImage.getPixel(
						(int) fpArray[x][y].getX(),
						(int) fpArray[x][y].getY());
				bGiven.setPixel(x, y, color);
			}
		}
		return bGiven;
	}

	/**
	 * Remaps radius d to sqrt(d)*factor around the centre. With factor 10, d 100 stays 100, d 25
	 * samples from 50 and d 400 from 200. Sources outside the image fall back to 0 on that axis.
	 */
	public static Bitmap getTimeWarp(int factor) {
		Bitmap bmOut = null;
		int x, y, color;
		int nWidth = AppUtils.mBmpImage.getWidth();
		int nHeight = AppUtils.mBmpImage.getHeight();
		float fDistance, fNewX, fNewY, fNewDistance;
		float fTheta;

		FloatPoint[][] fpArray = new FloatPoint[nWidth][nHeight];
		bmOut = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		Point mid = new Point();
		mid.setX(nWidth / 2);
		mid.setY(nHeight / 2);
		int trueX, trueY;
		for (x = 0; x < nWidth; x++) {
			for (y = 0; y < nHeight; y++) {
				trueX = x - mid.getX();
				trueY = y - mid.getY();

				fTheta = (float) Math.atan2(trueY, trueX);
				fDistance = (float) Math.sqrt((trueX * trueX) + (trueY * trueY));
				fNewDistance = (float) (Math.sqrt(fDistance) * factor);
				fNewX = (float) (mid.getX() + (fNewDistance * Math.cos(fTheta)));

				FloatPoint fp = new FloatPoint();

				if (fNewX > 0 && fNewX < nWidth)
					fp.setX(fNewX);
				else
					fp.setX(0);

				fNewY = (float) (mid.getY() + (fNewDistance * Math.sin(fTheta)));

				if (fNewY > 0 && fNewY < nHeight)
					fp.setY(fNewY);
				else
					fp.setY(0);

				fpArray[x][y] = fp;

				color = AppUtils.mBmpImage.getPixel((int) fpArray[x][y].getX(), (int) fpArray[x][y].getY());
				bmOut.setPixel(x, y, color);
			}
		}
		return bmOut;
	}

	/**
	 * Adds value to the red, green and blue of every pixel, clamped to 0..255, and keeps alpha.
	 * For value 40, (230, 100, 10) becomes (255, 140, 50). Returns null when no image is loaded.
	 */
	public static Bitmap doBrightness(int value) {
		if (AppUtils.mBmpImage == null) {
			return null;
		}
		
		// image size
		int width = AppUtils.mBmpImage.getWidth();
		int height = AppUtils.mBmpImage.getHeight();
		// create output bitmap
		Bitmap bmOut = null;
		// color information
		int A, R, G, B;
		int pixel;
		bmOut = Bitmap.createBitmap(width, height, AppUtils.mBmpImage.getConfig());
		// scan through all pixels
		for (int x = 0; x < width; ++x) {
			for (int y = 0; y < height; ++y) {
				// get pixel color
				pixel = AppUtils.mBmpImage.getPixel(x, y);
				// get color on each channel
				A = Color.alpha(pixel);
				R = Color.red(pixel);
				G = Color.green(pixel);
				B = Color.blue(pixel);
				// increase/decrease each channel
				R += value;
				if (R > 255) {
					R = 255;
				} else if (R < 0) {
					R = 0;
				}

				G += value;
				if (G > 255) {
					G = 255;
				} else if (G < 0) {
					G = 0;
				}

				B += value;
				if (B > 255) {
					B = 255;
				} else if (B < 0) {
					B = 0;
				}
				// apply new pixel color to output bitmap
				bmOut.setPixel(x, y, Color.argb(A, R, G, B));

			}
		}

		// return final bitmap

		return bmOut;
	}

	// Function to replace color of png image
	public static Bitmap replaceColor(Bitmap bitmap, int intensity) {

		// Shifts a pixel's three channels by intensity only when its red and green are both above
		// 150 and within 20 of each other; blue plays no part in the test. For intensity -30,
		// (200, 190, 50) becomes (170, 160, 20). Returns null for a null bitmap.
		int threshhold = 150;
		int deltaval = 20;
		if (bitmap != null) {
			Bitmap myBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

			int[] allpixels = new int[myBitmap.getWidth()
					* myBitmap.getHeight()];
			myBitmap.getPixels(allpixels, 0, myBitmap.getWidth(), 0, 0,
					myBitmap.getWidth(), myBitmap.getHeight());

			for (int i = 0; i < allpixels.length; i++) {

				int R = Color.red(allpixels[i]);
				int G = Color.green(allpixels[i]);
				int B = Color.blue(allpixels[i]);

				if (R > threshhold && G > threshhold
						&& Math.abs(R - G) < deltaval) {
					R = R + intensity; // actual difference to push/pull color
										// with
					G = G + intensity;
					B = B + intensity;
					// Each channel is clamped to 0..255.
					if (R > 255) {
						R = 255;
					} else if (R < 0) {
						R = 0;
					}
					if (G > 255) {
						G = 255;
					} else if (G < 0) {
						G = 0;
					}
					if (B > 255) {
						B = 255;
					} else if (B < 0) {
						B = 0;
					}
					// Color.rgb sets alpha to 255, so a changed pixel comes back fully opaque.
					allpixels[i] = Color.rgb(R, G, B);
				}
			}

			Bitmap newImage = Bitmap
					.createBitmap(myBitmap.getWidth(),
							myBitmap.getHeight(), myBitmap.getConfig());
			newImage.setPixels(allpixels, 0, myBitmap.getWidth(), 0, 0,
					myBitmap.getWidth(), myBitmap.getHeight());
			return newImage;
		}
		return null;
	}

	/**
	 * Estimates the tint of near-white areas. It samples a grid of about 20 by 20 and keeps pixels
	 * with alpha above 200 and saturation at most 0.1, then averages their hue and saturation. For
	 * width 100 the step is 5, giving columns 0, 5, ..., 95.
	 */
	public static int getAverageWhiteColor(Bitmap b) {
		int hSamples = 20;
		int vSamples = 20;
		// The number of samples that pass the filters, which the sums are divided by.
		int sampleSize = 0;
		float[] sampleTotals = { 0.0f, 0.0f, 0.0f };
		float expectedSaturation = 0.1f;
		int minimumAlpha = 200;
		int width = b.getWidth();
		int height = b.getHeight();
		float[] hsv = new float[3];

		// step at least one pixel so small images don't loop forever
		for (int i = 0; i < width; i += Math.max(1, width / hSamples)) {
			for (int j = 0; j < height; j += Math.max(1, height / vSamples)) {
				int sample = b.getPixel(i, j);

				Color.colorToHSV(sample, hsv);
				if (Color.alpha(sample) > minimumAlpha) {
					if (hsv[1] <= expectedSaturation) {
						sampleTotals[0] += hsv[0];
						sampleTotals[1] += hsv[1];
						sampleTotals[2] += hsv[2];
						sampleSize++;
					}
				}
			}
		}

		// With no passing samples the totals are 0 and the divisor becomes 1, giving HSV (0, 0,
		// 0.8), a light grey.
		sampleSize = Math.max(1, sampleSize);
		// Brightness is fixed at 0.8 instead of averaged, so the result is an opaque colour with
		// saturation at most 0.1.
		float[] average = { sampleTotals[0] / sampleSize, sampleTotals[1] / sampleSize, 0.8f };

		return Color.HSVToColor(average);

	}

	// Function to replace color of white part of png image
	public static Bitmap changeWhiteColor(Bitmap b, int replacingColor) {

		// Replaces each pixel with alpha above 200 and saturation at most 0.15 by replacingColor,
		// alpha included. Other pixels keep their values. Returns null for a null bitmap.
		if (b != null) {
			Bitmap myBitmap = b.copy(Bitmap.Config.ARGB_8888, true);

			int width = myBitmap.getWidth();
			int height = myBitmap.getHeight();
			int[] allpixels = new int[width * height];
			myBitmap.getPixels(allpixels, 0, width, 0, 0, width, height);
			// Recycling the copy is possible here because its pixels now live in allpixels; b is
			// not recycled.
			myBitmap.recycle();

			float expectedSaturation = 0.15f;
			int minimumAlpha = 200;

			float[] hsv = new float[3];

			for (int i = 0; i < allpixels.length; i++) {
				int color = allpixels[i];
				Color.colorToHSV(color, hsv);
				// Saturation alone also matches greys and black, since they have saturation 0 just
				// as white does.
				if (Color.alpha(color) > minimumAlpha) {
					if (hsv[1] <= expectedSaturation) {
						allpixels[i] = replacingColor;
					}
				}
			}

			// The result takes b's config, not the copy's ARGB_8888.
			Bitmap newImage = Bitmap.createBitmap(width, height, b.getConfig());
			newImage.setPixels(allpixels, 0, width, 0, 0, width, height);
			return newImage;

		}
		return null;
	}

	// Function to increase brightness of white part of png image
	public static Bitmap doBrightToWhitePixels(Bitmap b, int brightnessValue) {

		// Adds brightnessValue to each channel of every pixel with saturation at most 0.15,
		// clamped to 0..255, and keeps alpha. Unlike changeWhiteColor, there is no alpha test
		// here. Returns null for a null bitmap.
		if (b != null) {
			Bitmap myBitmap = b.copy(Bitmap.Config.ARGB_8888, true);

			int width = myBitmap.getWidth();
			int height = myBitmap.getHeight();

			int[] allpixels = new int[width * height];

			myBitmap.getPixels(allpixels, 0, width, 0, 0, width, height);
			myBitmap.recycle();

			float expectedSaturation = 0.15f;

			float[] hsv = new float[3];

			for (int i = 0; i < allpixels.length; i++) {
				int color = allpixels[i];
				Color.colorToHSV(color, hsv);
				// Greys and black pass as well; for brightnessValue 50, (20, 20, 20) becomes (70,
				// 70, 70).
				if (hsv[1] <= expectedSaturation) {
					int A = Color.alpha(allpixels[i]);
					int R = Color.red(allpixels[i]);
					int G = Color.green(allpixels[i]);
					int B = Color.blue(allpixels[i]);

					// increase/decrease each channel
					R += brightnessValue;
					if (R > 255) {
						R = 255;
					} else if (R < 0) {
						R = 0;
					}

					G += brightnessValue;
					if (G > 255) {
						G = 255;
					} else if (G < 0) {
						G = 0;
					}

					B += brightnessValue;
					if (B > 255) {
						B = 255;
					} else if (B < 0) {
						B = 0;
					}
					allpixels[i] = Color.argb(A, R, G, B);
				}
			}

			Bitmap newImage = Bitmap.createBitmap(width, height, b.getConfig());
			newImage.setPixels(allpixels, 0, width, 0, 0, width, height);
			return newImage;

		}
		return null;
	}

	/**
	 * Where red exceeds 1.5 times the integer average of green and blue, red is set to that
	 * average. Returns null for a null bitmap.
	 */
	public static Bitmap removeRedEye(Bitmap bitmap) {
		if (bitmap != null) {
			Bitmap myBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

			int[] allpixels = new int[myBitmap.getWidth()
					* myBitmap.getHeight()];
			myBitmap.getPixels(allpixels, 0, myBitmap.getWidth(), 0, 0,
					myBitmap.getWidth(), myBitmap.getHeight());

			for (int i = 0; i < allpixels.length; i++) {

				int R = Color.red(allpixels[i]);
				int G = Color.green(allpixels[i]);
				int B = Color.blue(allpixels[i]);

				// Integer division means G 1 and B 0 average to 0. Such pixels, and pure reds like
				// (255, 0, 0), are skipped, which keeps the ratio below from dividing by zero.
				if ((G + B) / 2 > 0) {
					// R more than 1.5 times the green-blue average. For example, R 200 with an
					// average of 120 gives 1.67 and is changed.
					if (((float) R / ((G + B) / 2)) > 1.5f) {
						// actual red eye removal by setting the red value to
						// the middle of the green and blue values
						int calculatedRed = (G + B) / 2;

						// Color.rgb makes the pixel fully opaque whatever its alpha was.
						allpixels[i] = Color.rgb(calculatedRed, G, B);
					}
				}
			}

			Bitmap newImage = Bitmap
					.createBitmap(myBitmap.getWidth(),
							myBitmap.getHeight(), myBitmap.getConfig());
			newImage.setPixels(allpixels, 0, myBitmap.getWidth(), 0, 0,
					myBitmap.getWidth(), myBitmap.getHeight());

			return newImage;
		}
		return null;
	}

}
