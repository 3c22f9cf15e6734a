/*
 * Hosts a two-column grid of videos: onCreateView builds a VideosAdapter over this fragment's
 * videos list, and updateVideos refills that list in place and notifies the adapter.
 */
package co.obdato.zoomplayerkotlin.ui.localBrowser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.obdato.zoomplayerkotlin.R

class FragmentVideos : Fragment() {
    /**
     * Number of grid columns, passed to GridLayoutManager in onCreateView.
     */
    private val span = 2
    private val videos = mutableListOf<LocalVideo>()
    private lateinit var adapter: VideosAdapter
    // The value is only forwarded to the adapter, never stored here
    var callback: ((LocalVideo) -> Unit)? = null
        set(value) {
            // Only valid after onCreateView has created the adapter; a null value is ignored and
            // leaves the adapter's callback unchanged.
            if (value != null)
                adapter.callback = value
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_browser, container, false)

        val recyclerView = view.findViewById<RecyclerView>(R.id.fragmentBrowserRecyclerView)

        adapter = VideosAdapter(videos)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = GridLayoutManager(activity, span)

        return view
    }

    fun updateVideos(videos: List<LocalVideo>) {
        // The list is cleared and refilled in place, keeping the same object that was handed to
        // VideosAdapter; adapter must already exist, so onCreateView has to run first.
        this.videos.clear()
        this.videos.addAll(videos)
        adapter.notifyDataSetChanged()
    }
}
