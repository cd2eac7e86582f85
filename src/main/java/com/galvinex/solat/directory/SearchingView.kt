/*
 * Runs an in-place place search inside an existing layout, and shows its results in a list. The
 * constructor finds the views, attaches the adapter and installs the text watcher. A debounced
 * edit swaps the menu buttons for the search layout and calls startSearching. The autocomplete
 * response then fills ResultAdapter, and tapping a row opens the detail screen for that result's
 * id. Pending debounce checks, the adapter's list and the panel visibility are all shared state
 * that reset puts back to the menu view.
 */
package com.galvinex.solat.directory

import android.content.Context
import android.location.Location
import android.os.Handler
import android.support.v4.widget.ContentLoadingProgressBar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.android.volley.Response
import com.galvinex.solat.AnalysticsHelper
import com.galvinex.solat.R
import com.galvinex.solat.common.secondary.SecondaryActivity
import com.galvinex.solat.directory.entity.common.SearchResult
import com.galvinex.solat.directory.entity.google.autocomplete.AutocompleteResponse
import com.galvinex.solat.internet.RequestProvider

/**
 * mLocation may be null and is handed unchanged to every autocomplete request.
 */
class SearchingView(val context: Context, val view: View, val mLocation: Location?) {
    val TAG = "SearchingView"

    val menuButtons: View
    val searchLyt: View
    val inputView: EditText

    /**
     * Created with the constructing thread's looper; both the debounce checks and reset's
     * cancellation go through this one handler.
     */
    val mHandler = Handler()
    val loadingView: ContentLoadingProgressBar
    val mAdapter: ResultAdapter = ResultAdapter()
    val nothingView: View

    init {
        menuButtons = view.findViewById(R.id.menu_buttons)
        nothingView = view.findViewById(R.id.search_result_nothing)
        searchLyt = view.findViewById(R.id.search_lyt)
        inputView = view.findViewById(R.id.menu_search_input) as EditText

        with(view.findViewById(R.id.search_result_recycler) as RecyclerView) {
            adapter = mAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
        loadingView = view.findViewById(R.id.search_result_loading) as ContentLoadingProgressBar

        addTextWatcher(inputView)
    }

    fun addTextWatcher(input: EditText) {
        // Tapping the field explicitly asks the input method to show the soft keyboard, with no
        // flags.
        input.setOnClickListener {
            val im = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.showSoftInput(input, 0)
        }
        input.addTextChangedListener(object : TextWatcher {
            // One timestamp per watcher, overwritten by each non-empty edit, so only the check
            // posted after the last edit sees a big enough gap.
            var lastTextChangedTime: Long = 0
            override fun afterTextChanged(editable: Editable?) {
                // An empty edit posts no check and leaves the timestamp alone.
                if (editable == null || editable.length == 0) {
                    return
                }
                lastTextChangedTime = System.currentTimeMillis()
                // Debounce: only search if no further change arrived before the delayed check runs
                mHandler.postDelayed({
                    // Typing at t=0 and t=100 posts checks for t=400 and t=500. The first sees
                    // 400-100=300 and skips; the second sees 400 and searches. The 20 ms margin
                    // below the 400 ms delay absorbs timing jitter.
                    if (System.currentTimeMillis() - lastTextChangedTime > 380) {
                        showSearchingView()
                        // editable is the live buffer, so the query uses the text as it stands
                        // when the check runs, not when it was posted.
                        startSearching(editable)
                    }
                }, 400)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    fun startSearching(editable: Editable?) {
        Log.d(TAG, "start searching")
        AnalysticsHelper.report(context, "DirectorySearch")
        loadingView.visibility = View.VISIBLE
        nothingView.visibility = View.GONE
        // A null editable becomes an empty query string.
        RequestProvider().getPlaceAutoComplete(mLocation, 20000, editable?.toString() ?: "", Response.Listener<AutocompleteResponse> {
            loadingView.visibility = View.GONE
            // Zero predictions shows the empty-result view and empties the list; any other
            // response replaces the list with its converted results.
            if (it?.predictions?.size == 0) {
                nothingView.visibility = View.VISIBLE
                mAdapter.clear()
            } else {
                nothingView.visibility = View.GONE
                mAdapter.setData(it!!.toResults())
            }
        })
    }

    fun showSearchingView() {
        menuButtons.visibility = View.GONE
        searchLyt.visibility = View.VISIBLE
    }

    /**
     * Clearing the text fires afterTextChanged with an empty value, which returns early. A check
     * still pending from earlier typing is dropped.
     */
    fun reset() {
        Log.d(TAG, "reset: ")
        mHandler.removeCallbacksAndMessages(null)
        // hide() lets the progress bar manage its own delayed hiding instead of setting visibility
        // directly.
        loadingView.hide()
        mAdapter.clear()
        inputView.text.clear()
        searchLyt.visibility = View.GONE
        menuButtons.visibility = View.VISIBLE
        nothingView.visibility = View.GONE
    }

    /**
     * Inner so it can use the outer context for inflation and the outer TAG for logging.
     */
    inner class ResultAdapter : RecyclerView.Adapter<ResultViewHolder>() {

        val mData: ArrayList<SearchResult> = ArrayList()

        fun clear() {
            mData.clear()
            notifyDataSetChanged()
        }

        /**
         * Clearing first makes the list exactly the latest result set, with nothing kept from
         * earlier queries.
         */
        fun setData(result: ArrayList<SearchResult>) {
            mData.clear()
            mData.addAll(result)
            Log.d(TAG, "set data: "+ mData.size)
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: ResultViewHolder?, position: Int) {
            holder?.bindData(mData[position])
        }

        override fun getItemCount(): Int {
            return mData.size
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ResultViewHolder {
            return ResultViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false))
        }

    }

    inner class ResultViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

        /**
         * Stays null when the holder is built without an item view, and bindData then skips
         * setting the title.
         */
        val titleTv: TextView? = itemView?.findViewById(R.id.title) as TextView

        fun bindData(item: SearchResult) {
            titleTv?.text = item.title
            // The listener is replaced on every bind, so a recycled row always opens the item
            // currently bound to it.
            itemView.setOnClickListener {
                SecondaryActivity.start(context, DirectoryDetailFragment::class.java, DirectoryDetailFragment().getArgs(item.id))
            }
        }
    }

}
