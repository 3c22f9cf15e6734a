/*
 * Hosts the directory list: onCreateView builds a FoldersAdapter over this fragment's own
 * directories list, and updateDirectories refills that list in place and tells the adapter to
 * redraw.
 */
package co.obdato.zoomplayerkotlin.ui.localBrowser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.obdato.zoomplayerkotlin.R

class FragmentDirectories: Fragment() {
    private lateinit var adapter: FoldersAdapter

    // The value is only forwarded to the adapter, never stored here
    var callback: ((Directory) -> Unit)? = null
        set(value) {
            // Setting callback before onCreateView fails because adapter is not yet initialized; a
            // null value is ignored, so the adapter keeps its last callback.
            if (value != null)
                adapter.callback = value
        }
    private val directories = mutableListOf<Directory>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_browser, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.fragmentBrowserRecyclerView)
        adapter = FoldersAdapter(directories)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(activity)
        return view
    }

    fun updateDirectories(directories: List<Directory>) {
        // The list is cleared and refilled rather than replaced, because the adapter holds this
        // same list object; this also requires onCreateView to have run first.
        this.directories.clear()
        this.directories.addAll(directories)
        adapter.notifyDataSetChanged()
    }
}
