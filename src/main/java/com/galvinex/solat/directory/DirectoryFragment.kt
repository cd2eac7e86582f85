/*
 * Shows a map of nearby directory entries around the last stored location, and sends taps to list
 * and detail screens. Once the child map fragment reports ready, the map is stored, an info-window
 * handler is set and the location permission is checked. Only after the permission is granted does
 * the map show the user's position and fetch nearby entries. Those results become mNearbys and get
 * one marker each, tagged with the entry's list index. Favourite changes that arrive over EventBus
 * replace matching entries in mNearbys, so later list screens and detail taps see the updated
 * item.
 */
package com.galvinex.solat.directory

import android.Manifest
import android.animation.ObjectAnimator
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Response
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.galvinex.solat.R
import com.galvinex.solat.common.fragment.BaseComponentFragment
import com.galvinex.solat.common.secondary.SecondaryActivity
import com.galvinex.solat.database.DirectoryDAO
import com.galvinex.solat.directory.entity.common.DirectoryEntry
import com.galvinex.solat.internet.RequestProvider

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DirectoryFragment : BaseComponentFragment(), OnMapReadyCallback {
    /**
     * Request code that onRequestPermissionsResult matches to recognise this location request.
     */
    val MY_PERMISSIONS_REQUEST_LOCATION = 1
    var googleMap: GoogleMap? = null
    val mHandler = Handler()
    /**
     * Read once from storage in initView and used as both the search centre for loadData and the
     * camera target for locateMe.
     */
    var mLocation: Location?= null
    /**
     * Stays null until the first nearby response with status OK. Marker tags index into this list,
     * so its order must match the markers drawn from it.
     */
    var mNearbys : ArrayList<DirectoryEntry>? = null
    /**
     * Reached only once the fine-location permission is known to be granted, which the my-location
     * layer needs. The built-in button is hidden because the locate_me view moves the camera
     * instead.
     */
    private fun setMyLocation() {
        googleMap?.uiSettings?.isMyLocationButtonEnabled = false
        googleMap?.isMyLocationEnabled = true
        loadData(googleMap)
    }
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater!!.inflate(R.layout.fragment_directory, container, false)
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this)
        return root
    }

    override fun onDestroyView() {
        super<BaseComponentFragment>.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onFavouriteChanged(event : FavouriteChangeEvent?){
        val update = event?.item
        if(update != null) {
            // The return leaves the whole method after the first entry with the same string id is
            // replaced, so any later duplicates keep their old value.
            mNearbys?.forEachIndexed { index, entry ->
                if(entry.getStringId() == update.getStringId()){
                    mNearbys!![index] = update
                    return
                }
            }
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super<BaseComponentFragment>.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    fun initView(view: View?) {
        // The safe cast leaves mLocation null when storage holds nothing or a value that is not a
        // Location; locateMe then does nothing.
        mLocation = mGeneralStorage?.getLastKnownLocation() as? Location
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment
                // Setup continues asynchronously in onMapReady, which leads to initMap, the
                // permission check, setMyLocation and then loadData.
                mapFragment?.getMapAsync(this)
        bindListener()
        animHalal()
        val searchingView = SearchingView(activity, this.view!!.findViewById<LinearLayout>(R.id.menu_items), mLocation)
        MenuView(activity, view!!, searchingView)
    }

    fun bindListener() {
        val listener = View.OnClickListener {
            var source : ArrayList<DirectoryEntry>? = null
            when(it.id){
                R.id.locate_me -> locateMe()
                // A locate_me tap leaves source null, and so does a nearby tap before any data has
                // loaded, so no screen opens in either case.
                R.id.btn_nearby -> source = mNearbys
                R.id.btn_fav -> source = DirectoryDAO().getFavourites() as ArrayList<DirectoryEntry>
            }
            source?.let {
                SecondaryActivity.start(activity, BaseListFragment::class.java, BaseListFragment().getArgs(it))
            }
        }
        view!!.findViewById<LinearLayout>(R.id.btn_fav).setOnClickListener(listener)
        view!!.findViewById<LinearLayout>(R.id.btn_nearby).setOnClickListener(listener)
        view!!.findViewById<ImageView>(R.id.locate_me).setOnClickListener(listener)
    }

    fun locateMe() {
        val mLocation = this.mLocation
        val googleMap = this.googleMap
        if(mLocation == null || googleMap == null)
            return
        val target = CameraUpdateFactory.newLatLng(LatLng(mLocation.latitude, mLocation.longitude))
        googleMap.moveCamera(target)
    }

    fun animHalal() {
        // Fades the label from fully opaque to transparent over 1.5 s, starting 2 s after the view
        // is set up.
        val anim = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
        anim.duration = 1500
        anim.setTarget(view!!.findViewById<TextView>(R.id.halal_btn))
        mHandler.postDelayed(object: Runnable{
            override fun run() {
                anim.start()
            }
        }, 2000)
    }

    fun initMap(map: GoogleMap?) {
        map?.apply {
            setOnInfoWindowClickListener(object: GoogleMap.OnInfoWindowClickListener{
                override fun onInfoWindowClick(marker: Marker) {
                    // The tag is the marker's position in the list given to addMarkers, and
                    // loadData sets that list as mNearbys.
                    val index = marker.tag as Int
                    SecondaryActivity.start(activity, DirectoryDetailFragment::class.java,
                            DirectoryDetailFragment().getArgs(mNearbys?.get(index)))
                }
            })
            // Runs only when the map is non-null, because it sits inside the apply block.
            requestPermission()
        }
    }

    private fun requestPermission() {
        val permission = Manifest.permission.ACCESS_FINE_LOCATION
        // If the permission is not yet granted, the flow waits for onRequestPermissionsResult;
        // otherwise the location layer and the data load start at once.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), MY_PERMISSIONS_REQUEST_LOCATION);
        }
        else  setMyLocation()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            // Only one permission is requested, so only the first result is checked. An empty
            // array, as when the request is cancelled, counts as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setMyLocation()
            else
                Toast.makeText(context, R.string.loading_location_failed, Toast.LENGTH_LONG).show()
        }
    }

    fun loadData(map: GoogleMap?) {
        log("load data")
        // Searches around mLocation with a radius of 1000. The listener ignores any response whose
        // status is not "OK".
        RequestProvider().getNearBy(mLocation, 1000, Response.Listener {
            it?.apply {
                if(status != "OK") return@Listener
                val directories = ArrayList<DirectoryEntry>()
                results.forEach {
                    directories.add(it.toDirectoryEntry())
                }
                DirectoryDAO().updateFavourite(directories)
                mNearbys = directories
                // mNearbys is set before the markers are drawn, so an info-window tap finds the
                // list that its tag points into.
                addMarkers(map, mNearbys!!)
            }
        })
    }

    fun addMarkers(map: GoogleMap?, elements: ArrayList<DirectoryEntry>) {
        map?.apply {
            val rs = ArrayList<LatLng>()
            elements.forEachIndexed { index, it ->
                val latlng = LatLng(it.latitude, it.longitude)
                rs.add(latlng)
                val marker = addMarker(MarkerOptions()
                        .position(latlng)
                        .title(it.name)
                        .snippet(it.address)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)))
                marker.tag = index
                // Staggers the fade-ins by 150 ms per marker; for example, the third marker (index
                // 2) starts at 300 ms.
                animateMarker(marker, index * 150L)
            }

            val bounds = LatLngBounds.Builder()
            rs.forEach {
                bounds.include(it)
            }
            // Fits every marker into view with 50 pixels of padding on each side.
            moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50))
        }
    }

    fun animateMarker(marker: Marker, startOffset : Long) {
        // Starts invisible so that the Run task can fade it in from zero.
        marker.alpha = 0f

        val r = Run(marker, mHandler)
        mHandler.postDelayed(r, startOffset)
    }

    override fun onMapReady(map: GoogleMap?) {
        log("on map ready")
        // Kept so that locateMe and setMyLocation can use it later.
        googleMap = map
        initMap(map)
    }

    // Fades a marker in by raising its alpha every 15 ms over the duration
    inner class Run(m: Marker, h: Handler) : Runnable {
        val marker = m
        val handler = h
        var alpha = 0f
        val duration = 800
        override fun run() {
            // Each tick adds 15 / 800 = 0.01875, so alpha passes 1 after 54 ticks, about 810 ms,
            // and then no further tick is posted.
            alpha += (1f / (duration / 15f))
            marker.alpha = alpha
            if (alpha < 1) {
                handler.postDelayed(this, 15)
            }
        }
    }
}
