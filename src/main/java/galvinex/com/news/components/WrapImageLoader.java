/*
 * Hands the URL and view to the Universal Image Loader singleton, which needs init before its
 * first use.
 */
package galvinex.com.news.components;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class WrapImageLoader {
    
    public static void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }
    
}
