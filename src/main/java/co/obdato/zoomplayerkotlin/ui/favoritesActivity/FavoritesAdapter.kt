/*
 * Binds a list of favorite videos to rows and maps a row tap back to the video at that row.
 */
package co.obdato.zoomplayerkotlin.ui.favoritesActivity

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.models.VideoMetaData

class FavoritesAdapter(private val callback: (VideoMetaData) -> Unit) : RecyclerView.Adapter<FavoritesViewHolder>() {

    var favoriteVideos: List<VideoMetaData> = emptyList()

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoritesViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.cell_favorite_video, parent, false)
        // The position is looked up when the row is tapped, against whatever list update last set.
        return FavoritesViewHolder(v) { position ->
            callback(favoriteVideos[position])
        }
    }

    override
    fun onBindViewHolder(holder: FavoritesViewHolder, position: Int) {
        holder.bind(favoriteVideos[position])
    }


    override
    fun getItemCount() = favoriteVideos.count()

    /**
     * A null list is treated as empty. notifyDataSetChanged rebinds every visible row, because no
     * per-item diff is done.
     */
    fun update(videoList: List<VideoMetaData>?) {
        favoriteVideos = if (videoList == null) emptyList() else videoList
        notifyDataSetChanged()
    }

}
