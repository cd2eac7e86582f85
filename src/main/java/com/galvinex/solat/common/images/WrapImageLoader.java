/*
 * Shows an image URL in an ImageView by delegating to the Universal Image Loader singleton.
 */
package com.galvinex.solat.common.images;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class WrapImageLoader {

    public static void displayImage(String imageUrl, ImageView ivProduct) {
        ImageLoader.getInstance().displayImage(imageUrl, ivProduct);
    }
}
