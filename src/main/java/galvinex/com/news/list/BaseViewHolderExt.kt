package galvinex.com.news.list

import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * Loads url into the ImageView viewId of this row, showing placeholder while it loads, when it is
 * empty or when it fails.
 */
fun BaseViewHolder.displayImage(viewId: Int, url: String?, placeholder: Int) {
    val options = DisplayImageOptions.Builder()
            .showImageOnLoading(placeholder)
            .showImageForEmptyUri(placeholder)
            .showImageOnFail(placeholder)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build()
    ImageLoader.getInstance().displayImage(url, convertView.findViewById<ImageView>(viewId), options)
}
