/*
 * Holds the views of one favorite-video row and turns a tap into the row's current position for
 * the adapter.
 */
package co.obdato.zoomplayerkotlin.ui.favoritesActivity

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.models.VideoMetaData

class FavoritesViewHolder(itemView: View, callback: (Int) -> Unit) : RecyclerView.ViewHolder(itemView) {

    /**
     * The views are looked up once when the holder is built, so each bind only sets values.
     */
    val cellFavoriteTitle: TextView = itemView.findViewById<TextView>(R.id.cellFavoriteTitle)
    val cellFavoriteLoopsCount: TextView = itemView.findViewById<TextView>(R.id.cellFavoriteLoopsCount)
    val cellFavoriteThumb: ImageView = itemView.findViewById<ImageView>(R.id.cellFavoriteThumb)
    val cellFavoriteDelete: ImageButton = itemView.findViewById<ImageButton>(R.id.cellFavoriteDelete)

    init {
        // adapterPosition is read at tap time, so it is where the row is now.
        itemView.setOnClickListener { callback(adapterPosition) }
    }

    fun bind(videoMetaData: VideoMetaData) {
        // The video's path is used as the row title.
        cellFavoriteTitle.text = videoMetaData.videoData.path
    }

}
