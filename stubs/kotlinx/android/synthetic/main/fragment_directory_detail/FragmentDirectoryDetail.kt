// Stand-in for what the Kotlin Android Extensions plugin generates for layout fragment_directory_detail
// (the plugin cannot run here): the layout's views as properties of a Fragment, looked up in its view.
package kotlinx.android.synthetic.main.fragment_directory_detail

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galvinex.solat.R

val Fragment.fav_icon: ImageView
    get() = view!!.findViewById(R.id.fav_icon) as ImageView

val Fragment.title: TextView
    get() = view!!.findViewById(R.id.title) as TextView

val Fragment.address: TextView
    get() = view!!.findViewById(R.id.address) as TextView

val Fragment.rating: TextView
    get() = view!!.findViewById(R.id.rating) as TextView

val Fragment.open_hour: TextView
    get() = view!!.findViewById(R.id.open_hour) as TextView

val Fragment.phone: TextView
    get() = view!!.findViewById(R.id.phone) as TextView

val Fragment.gallery: ViewPager
    get() = view!!.findViewById(R.id.gallery) as ViewPager

val Fragment.fav_btn: View
    get() = view!!.findViewById(R.id.fav_btn) as View

val Fragment.route_btn: View
    get() = view!!.findViewById(R.id.route_btn) as View

val Fragment.share_btn: View
    get() = view!!.findViewById(R.id.share_btn) as View

val Fragment.book_btn: View
    get() = view!!.findViewById(R.id.book_btn) as View
