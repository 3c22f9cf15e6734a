/*
 * Shows Directory items as RecyclerView rows, each with a folder name, a video count and a
 * thumbnail of its first video. The adapter reads the same list object it was given, so the
 * owner's in-place changes appear after a notify call. A tap hands the holder's position to a
 * lambda built in onCreateViewHolder, which looks up the Directory and passes it to callback.
 */
package co.obdato.zoomplayerkotlin.ui.localBrowser

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.obdato.zoomplayerkotlin.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.File

class FoldersAdapter(
    private val directories: List<Directory>
) : RecyclerView.Adapter<FoldersAdapter.ViewHolder>() {

    /**
     * Must be assigned before any row is tapped, because taps call it directly.
     */
    lateinit var callback: (Directory) -> Unit

    class ViewHolder(itemView: View, callback: (Int) -> Unit) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                callback(adapterPosition)
            }
        }

        fun bind(directory: Directory) {
            val localVideos = directory.localVideos
            // A directory with no videos leaves the row's views as they were last bound.
            if (localVideos.isEmpty()) {
                return
            }

            // An empty path stands for the combined entry and shows the localized all-videos label
            // instead of a file name.
            if (directory.absPath.isEmpty()) {
                val tv = itemView.findViewById<TextView>(R.id.cellDirectoryFolderTV)
                tv.text = itemView.context.getString(R.string.all_videos)
            }
            else {
                val file = File(directory.absPath)
                val tv = itemView.findViewById<TextView>(R.id.cellDirectoryFolderTV)
                tv.text = file.name
            }

            val tv = itemView.findViewById<TextView>(R.id.cellDirectoryVideosCountTV)
            tv.text = String.format("%d videos", directory.localVideos.size)

            val video = localVideos[0]
            val iv = itemView.findViewById<ImageView>(R.id.cellDirectoryThumbIV)
            // Glide first shows a copy at 0.2 of full size, then the full image center-cropped
            // into the view.
            Glide.with(itemView.context)
                .load(Uri.fromFile(File(video.filePath)))
                .apply(RequestOptions.centerCropTransform())
                .thumbnail(0.2f)
                .into(iv)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.cell_directory, parent, false)
        return ViewHolder(view) {
            callback(directories[it])
        }
    }

    override fun getItemCount() = directories.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(directories[position])
    }
}
