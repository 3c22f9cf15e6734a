package co.obdato.zoomplayerkotlin.ui.localBrowser

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.extensions.getVideoDurationSingle
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Locale

/**
 * The list is fixed when the adapter is built. The callback is lateinit, so it must be assigned
 * before any cell can be tapped.
 */
class VideosAdapter(private val videos: List<LocalVideo>) : RecyclerView.Adapter<VideosAdapter.ViewHolder>() {

    /**
     * Holds the duration lookups started by every bind. It is cleared only when the adapter is
     * detached from its RecyclerView.
     */
    val disposeBag = CompositeDisposable()
    lateinit var callback: (LocalVideo) -> Unit

    // Gets the number of videos in the list
    override fun getItemCount(): Int {
        return videos.size
    }

    // Inflates the cell layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.cell_local_video, parent, false)
        // The holder reports only a position, and that position is mapped back to a video here.
        return ViewHolder(view) { position ->
            callback(videos[position])
        }
    }

    // Binds each video in the list to a view
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(videos[position])
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        // clear() disposes pending duration lookups but keeps the bag usable if the adapter is
        // attached again.
        disposeBag.clear()
    }

    inner class ViewHolder(itemView: View, val callback: (Int) -> Unit) : RecyclerView.ViewHolder(itemView) {

        // The file of the video bound last; a lookup for any other file is stale.
        private var boundFile: File? = null

        fun bind(video: LocalVideo) {
            val titleTV = itemView.findViewById<TextView>(R.id.browser_cell_title)
            titleTV.text = video.name
            // A reused cell shows no duration until this video's arrives.
            itemView.findViewById<TextView>(R.id.browser_cell_duration).text = ""

            val retriever = MediaMetadataRetriever()

            try {

                // A RuntimeException while starting the lookup or the thumbnail load is swallowed,
                // leaving the cell with just its title.
                val videoFile = File(video.filePath)
                boundFile = videoFile
                // show the duration of the video
                disposeBag.add(retriever.getVideoDurationSingle(ZoomPlayer.instance.applicationContext, videoFile)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { pair, error ->

                        pair?.let {

                            // The duration is applied only when the result is for the file the
                            // holder is bound to now, not one it was bound to before a rebind.
                            if (pair.first.absolutePath == boundFile?.absolutePath) {

                                val duration = pair.second
                                // Milliseconds are shown as whole seconds, e.g. 12400 becomes
                                // "12s".
                                val durationTxt = String.format(Locale.getDefault(), "%.0fs", duration / 1000.0)

                                // If the lookup reported an error, the duration text is left
                                // unchanged.
                                error?.let { return@subscribe}

                                val durationTV = itemView.findViewById<TextView>(R.id.browser_cell_duration)
                                durationTV.text = durationTxt
                            }
                        }
                    })

                // show the first thumbnail
                Glide
                    .with(itemView.context)
                    .load(Uri.fromFile(File(video.filePath)))
                    .apply(RequestOptions.centerCropTransform())
                    .thumbnail(0.2f)
                    .into(itemView.findViewById<ImageView>(R.id.browser_cell_thumb))

            } catch (e: RuntimeException) { }

            itemView.setOnClickListener {
                // adapterPosition is read at click time, so it reflects where the cell is now, not
                // where it was bound.
                callback(adapterPosition)
            }
        }
    }
}
