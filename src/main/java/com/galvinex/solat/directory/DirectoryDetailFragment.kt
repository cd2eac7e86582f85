/*
 * Shows one directory place with its details, a photo pager and buttons to favourite, get
 * directions, share and dial. The arguments carry either a full DirectoryEntry or only a place id
 * string. Once the view exists, loadArgs shows any passed entry at once. It then asks the server
 * for details, whose reply is merged with mData and shown again through setData. The click
 * handlers read mData, so before setData runs they act on null.
 */
package com.galvinex.solat.directory

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import com.android.volley.Response
import com.galvinex.solat.AnalysticsHelper
import com.galvinex.solat.R
import com.galvinex.solat.common.fragment.BaseSecondaryFragment
import com.galvinex.solat.database.DirectoryDAO
import com.galvinex.solat.directory.entity.common.DirectoryEntry
import com.galvinex.solat.directory.entity.google.detail.DetailResponseEntity
import com.galvinex.solat.internet.RequestProvider
import com.galvinex.solat.internet.image.ImageDisplayer
import common.ShareManager
import kotlinx.android.synthetic.main.fragment_directory_detail.*
import org.greenrobot.eventbus.EventBus

class DirectoryDetailFragment : BaseSecondaryFragment() {
    /**
     * Null until setData runs. loadFromServer hands it to toDirectoryEntry so the server reply can
     * be merged with it.
     */
    var mData: DirectoryEntry? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_directory_detail, container, false)
    }

    /**
     * Stores the id as a Serializable String, which is why loadArgs reads it back with
     * getSerializable. A Bundle from here has no "data", so only the server fetch fills the
     * screen.
     */
    fun getArgs(id: String): Bundle {
        val bundle = Bundle()
        bundle.putSerializable("id", id)
        return bundle
    }

    /**
     * Here "id" holds aaId as a Long, under the same key the other getArgs uses for a String place
     * id. loadArgs tells the two apart only by whether "data" is present.
     */
    fun getArgs(data: DirectoryEntry?): Bundle {
        val bundle = Bundle()
        bundle.putSerializable("data", data)
        if (data != null && data.aaId != null) {
            bundle.putLong("id", data.aaId!!)
        }
        return bundle
    }

    /**
     * Must run after the layout is inflated, because setData writes straight to the synthetic
     * views; onViewCreated calls it.
     */
    fun loadArgs() {
        val data = arguments?.getSerializable("data") as? DirectoryEntry
        if (data == null) {
            val id = arguments?.getSerializable("id") as? String
            if (id != null) loadFromServer(id)
        } else {
            val aaid = arguments?.getLong("id")
            // getLong yields 0 when no id was stored
            data.aaId = if (aaid == 0L) null else aaid
            setData(data)
            // Even with an entry already passed in, details are fetched again by placeId, and the
            // reply replaces what was shown.
            loadFromServer(data.placeId)
        }
    }

    fun setData(data: DirectoryEntry) {
        mData = data
        log("get id: ${data.aaId}")
        fav_icon.setImageResource(if (mData?.isFavourite == true) R.drawable.ic_directory_faved else R.drawable.directory_fav)
        title.text = data.name
        address.text = data.address
        rating.text =  "${data.rating}"
        open_hour.setText(if (data.nowOpen) R.string.now_open else R.string.now_close)
        phone.text =  data.phoneNumber
        val views = ArrayList<ImageView>()
        // A new adapter is built on every setData call, so a server reply replaces the whole
        // gallery.
        gallery.adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View?, obj: Any?): Boolean {
                return view === obj
            }

            override fun getCount(): Int {
                // With no photo list the count is 1, so one page shows with an empty URL; an empty
                // list gives 0 pages.
                return (data.photos?.size ?: 1).also {
                    log("get count: $it")
                }
            }

            override fun destroyItem(container: ViewGroup?, position: Int, view: Any?) {
                if (view is View && container != null) container.removeView(view)
            }

            override fun instantiateItem(container: ViewGroup?, position: Int): Any {
                val image = LayoutInflater.from(activity).inflate(R.layout.base_item_img, container, false) as ImageView
                container?.addView(image)
                views.add(image)
                // A missing list or a position outside 0..size-1 maps to "". For example, with
                // photos null the single page at position 0 gets "".
                val url = if (data.photos == null || position !in 0..(data.photos.size - 1)) "" else data.photos?.get(position)
                ImageDisplayer.displayDirectoryImage(image, url)
                return image
            }
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadArgs()
        fav_btn.setOnClickListener(onClickListener)
        route_btn.setOnClickListener(onClickListener)
        share_btn.setOnClickListener(onClickListener)
        book_btn.setOnClickListener(onClickListener)
    }

    val onClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.fav_btn -> {
                    AnalysticsHelper.report(context, "DirectoryFavorite")
                    // The value flipFavourite returns decides the icon. With mData null, isFaved
                    // is false and the null entry still goes to the DAO and the event.
                    val isFaved = mData?.flipFavourite() == true
                    DirectoryDAO().saveOrUpdateFavourite(mData)

                    fav_icon.setImageResource(if (isFaved) R.drawable.ic_directory_faved else R.drawable.directory_fav)
                    EventBus.getDefault().post(FavouriteChangeEvent(mData))
                    AnalysticsHelper.report(context, "DirectoryCollect")
                }
                R.id.route_btn -> {
                    AnalysticsHelper.report(context, "DirectoryDirection")
                    // Builds a navigation URI from latitude and longitude, for example
                    // google.navigation:q=1.5,103.8.
                    val gmmIntentUri = Uri.parse("google.navigation:q=${mData?.latitude},${mData?.longitude}")
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    mapIntent.setPackage("com.google.android.apps.maps")
                    // A phone without that app has nothing to open it with.
                    try {
                        startActivity(mapIntent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(context, R.string.no_maps_app, Toast.LENGTH_LONG).show()
                    }
                }
                R.id.share_btn -> {
                    AnalysticsHelper.report(context, "DirectoryShare")
                    // Without a URL the button only reports the analytics event.
                    if (mData?.url != null)
                        ShareManager.showShareDialog(context, mData?.url)
                }
                R.id.book_btn -> {
                    AnalysticsHelper.report(context, "DirectoryCall")
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${mData?.phoneNumber}"))
                    startActivity(callIntent)
                }
            }
        }
    }

    fun loadFromServer(id: String) {
        showProgressBar()
        RequestProvider().getPlaceDetail(id, Response.Listener<DetailResponseEntity> {
            // The reply can arrive after the fragment is gone, when its synthetic views no longer
            // exist, so it is dropped.
            if (!isDestroyed) {
                hideProgressBar()
                // The result becomes the new mData through setData; a null result or entry leaves
                // the screen as it was.
                it?.result?.toDirectoryEntry(mData)?.apply {
                    log(toString())
                    setData(this)
                }
            }
        }, Response.ErrorListener {
            // A late failure, like a late answer, finds the fragment gone and touches nothing.
            if (!isDestroyed) {
                Toast.makeText(activity, R.string.error_no_result, Toast.LENGTH_LONG).show()
                hideProgressBar()
            }
        })
    }
}
