// Stand-in for what the Kotlin Android Extensions plugin generates for layout fragment_notes
// (the plugin cannot run here): the layout's views as properties of a Fragment, looked up in its view.
package kotlinx.android.synthetic.main.fragment_notes

import android.support.v4.app.Fragment
import android.widget.ListView
import com.galvinex.solat.R

val Fragment.note_list: ListView
    get() = view!!.findViewById(R.id.note_list) as ListView
