/*
 * Shows a paged list of popular verses and opens a detail screen for the one tapped. When the view
 * is created, loadData either reads the first page from the local database, if an earlier download
 * was recorded, or downloads the list from the server. A download is saved in one transaction and
 * also added to the adapter. The adapter asks for the next page each time it draws its last row,
 * using that row's chapter and verse as the place to continue. The shared storage flag
 * isLoadingPopularAyat is set while a download is queued, and cleared on a non-null response, on
 * an error, or when onDestroy cancels an undelivered request.
 */
package com.galvinex.solat.popular

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.activeandroid.ActiveAndroid
import com.android.volley.Response
import com.galvinex.solat.R
import com.galvinex.solat.common.Globals
import com.galvinex.solat.common.fragment.BaseSecondaryFragment
import com.galvinex.solat.common.secondary.SecondaryActivity
import com.galvinex.solat.database.QuranDAO
import com.galvinex.solat.doa.DoaDetailFragment
import com.galvinex.solat.quran.entity.QuranItem
import com.galvinex.solat.quran.entity.QuranList

import csu.org.dependency.volley.DefaultApplication
import csu.org.dependency.volley.GenericRequest

import org.json.JSONException
import org.json.JSONObject

class PopularAyatFragment : BaseSecondaryFragment() {
    /**
     * Assigned in onViewCreated, and both loadMore and the server response write to it, so neither
     * may run before the view exists.
     */
    lateinit var mAdapter: QuranAdapter
    var lang: Int = 0
    /**
     * Page size passed to the DAO on every loadMore call.
     */
    val COUNT_PER_QUERY = 20
    /**
     * Number of items taken on each side of the tapped position when building the detail list.
     */
    val MAX_QURAN = 20
    /**
     * The server request this instance queued; dropped with the instance while still unanswered.
     */
    private var request: GenericRequest<QuranList>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lang = mGeneralStorage.lang
        log("onCreate")
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        log("onCreateView")
        return inflater!!.inflate(R.layout.fragment_chapter, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAdapter = QuranAdapter(activity)
        this.view!!.findViewById<ListView>(R.id.quran_list).adapter = mAdapter
        // Reads mAdapter.data at click time, so pages appended later are included.
        this.view!!.findViewById<ListView>(R.id.quran_list).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id -> onQuranClick(mAdapter.data, position) }
        loadData()
    }

    fun loadMore(item: QuranItem?) {
        // loadData passes null for the first page, so -1 goes as both chapter and verse. Otherwise
        // the last drawn item gives the point to continue from. A null or empty page leaves the
        // adapter as it is, so the list stops growing.
        var list = QuranDAO().getPopularAyat(item?.chapter ?: -1, item?.verse ?: -1, COUNT_PER_QUERY) as ArrayList<QuranItem>?
        if (list != null && !list.isEmpty()) {
            mAdapter.data.addAll(list)
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // An unanswered request goes with this instance, so that the next instance asks again.
        request?.let {
            if (!it.hasHadResponseDelivered()) {
                it.cancel()
                mGeneralStorage.isLoadingPopularAyat = false
            }
        }
    }

    /**
     * A non-empty lastModifiedDatePopAyat means a server download was stored, so the local
     * database is read instead. The shared loading flag keeps a second request from starting while
     * one is in flight; onDestroy clears it with the request of an instance that goes.
     */
    private fun loadData() {
        if (mGeneralStorage.lastModifiedDatePopAyat.isNotEmpty()) {
            loadMore(null)
        } else {
            // If another request is already in flight, this instance starts none and the bar stays
            // visible.
            showProgressBar()
            if (!mGeneralStorage.isLoadingPopularAyat) {
                loadFromServer()
            }
        }
    }

    inner class QuranAdapter(private val context: Context) : BaseAdapter() {
        val data: ArrayList<QuranItem> = ArrayList()

        override fun getCount(): Int {
            return data.size
        }

        override fun getItem(position: Int): QuranItem {
            return data[position]
        }

        override fun getItemId(position: Int): Long {
            // Every row reports id 0, and the click listener works from position instead.
            return 0
        }

        override fun getView(position: Int, view: View?, viewGroup: ViewGroup): View {
            var holder: ViewHolder
            var v: View
            // A row is inflated, and its holder stored in the tag, only when ListView offers no
            // recycled view. A recycled row reuses its holder, so all three texts must be set on
            // every call.
            if (view == null) {
                v = LayoutInflater.from(context).inflate(R.layout.quran_item, viewGroup, false)
                holder = ViewHolder(v)
                v.tag = holder
            } else {
                v = view
                holder = v.tag as ViewHolder
            }
            val item = getItem(position)
            log("ayat: " + position + ":" + item.index)

            holder.latinTv.text = item.romajiText
            holder.englishTv.text = getString(R.string.verse, item.chapter, item.verse)
            // Cleared so that a recycled row shows no leftover text.
            holder.arabicTv.text = ""

            // With 20 rows, drawing position 19 calls loadMore with item 19's chapter and verse,
            // and a full page grows the list to 40 rows.
            if (position == count - 1) {
                // end. prepare for load more
                loadMore(item)
            }
            return v
        }

        inner class ViewHolder(contentView: View) {
            /**
             * The three text views are looked up once per inflated row, not on every bind.
             */
            var latinTv: TextView = contentView.findViewById<View>(R.id.quran_item_latin) as TextView
            var englishTv: TextView = contentView.findViewById<View>(R.id.quran_item_english) as TextView
            var arabicTv: TextView = contentView.findViewById<View>(R.id.quran_item_arabic) as TextView

        }
    }

    private fun onQuranClick(list: List<QuranItem>?, position: Int) {
        // Just sent around 20 item around
        var from = Math.max(0, position - MAX_QURAN)
        var to = Math.min(list?.size ?: 0, position + MAX_QURAN)
        // Index of the tapped item inside the slice.
        var p = position - from
        // subList is a view over the adapter's list, and wrapping it in a new ArrayList gives the
        // arguments their own copy.
        var subList = ArrayList<QuranItem>(list?.subList(from, to))
        var args = DoaDetailFragment.getArgs(subList, p)
        SecondaryActivity.start(activity, DoaDetailFragment::class.java, args)
    }

    private fun loadFromServer() {
        // Set before the request is queued, so a fragment created in the meantime does not start a
        // second one.
        mGeneralStorage.isLoadingPopularAyat = true
        val responseListener: Response.Listener<QuranList> = Response.Listener { response ->
            if (response != null) {
                mGeneralStorage.isLoadingPopularAyat = false
                // Recording the server's date makes later loadData calls read the local database
                // instead of downloading again.
                mGeneralStorage.lastModifiedDatePopAyat = "" + response.lastModifiedDate
                val data = response.contents
                if (data != null && data.size > 0) {
                    // All items are saved in one transaction, and each item's index is set before
                    // it is saved.
                    ActiveAndroid.beginTransaction()
                    for (item in data) {
                        item.setIndexByVerse()
                        item.save()
                    }
                    ActiveAndroid.setTransactionSuccessful()
                    ActiveAndroid.endTransaction()
                    // The response can arrive after this fragment is destroyed. The data is still
                    // saved, but the adapter is left untouched then.
                    if (!isDestroyed) {
                        mAdapter.data.addAll(data)
                        mAdapter.notifyDataSetChanged()
                    }
                }
            }
            // Runs for every delivered response, including a null one or one with no contents.
            hideProgressBar()
        }
        val errorListener = Response.ErrorListener {
            mGeneralStorage.isLoadingPopularAyat = false
            hideProgressBar()
            Toast.makeText(activity, R.string.error_no_result, Toast.LENGTH_LONG).show()
        }
        val jsonObject = JSONObject()
        try {
            // Reached from loadData only when the stored date is empty, so that is the value sent
            // there.
            jsonObject.put("lastModifiedDate",mGeneralStorage.lastModifiedDatePopAyat)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Kept in a field so that onDestroy can cancel it if no response has been delivered.
        request = GenericRequest<QuranList>(Globals.BASE_URL + "quran/isPopular", QuranList::class.java, jsonObject.toString(), responseListener, errorListener)
        DefaultApplication.getInstance().addToRequestQueue(request)
    }

    /**
     * Network callbacks call this, so the isDestroyed check keeps it from touching a view that is
     * gone.
     */
    override fun showProgressBar() {
        if (!isDestroyed) {
            view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        }
    }

    override fun hideProgressBar() {
        if (!isDestroyed) {
            view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }
    }


    /**
     * Hides the bar only for a non-empty collection, and a null or empty one leaves it showing.
     */
    override fun hideProgressBar(collection: Collection<*>?) {
        if (!isDestroyed && collection != null && !collection.isEmpty()) {
            view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }
    }
}
