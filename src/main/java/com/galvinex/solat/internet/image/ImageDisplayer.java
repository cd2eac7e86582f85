/*
 * Static helpers that hand an image URL and an ImageView to the Universal Image Loader singleton,
 * which must already be initialized.
 */
package com.galvinex.solat.internet.image;

import android.util.Log;
import android.widget.ImageView;

import com.galvinex.solat.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageDisplayer {

	public static void displayImage(ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	public static void displayDirectoryImage(ImageView imageView, String url) {

		Log.d("ImageLoader", "displayDirectoryImage: " + url);

		// The same placeholder drawable shows while the image loads, after a failure, and for an
		// empty URL.
		DisplayImageOptions option = new DisplayImageOptions
				.Builder()
				.showImageOnLoading(R.drawable.restaurant)
				.showImageOnFail(R.drawable.restaurant)
				.showImageForEmptyUri(R.drawable.restaurant)
				.build();

		ImageLoader.getInstance().displayImage(url, imageView, option);
	}


}
