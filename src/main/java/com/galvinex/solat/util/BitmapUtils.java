/*
 * Bitmap helpers for a centred square crop and for scaling to a given size.
 */
package com.galvinex.solat.util;

import android.graphics.Bitmap;

public class BitmapUtils {

	/**
	 * The largest centred square of the bitmap.
	 */
	public static Bitmap cropImage(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// A 300 by 200 bitmap gives size 200 and a crop starting at x 50, y 0.
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
				(bitmap.getHeight() - size) / 2, size, size);
	}

	public static Bitmap getResizedBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
