/*
 * Room row for one video, keyed by path: last play time, resume position, thumbnail, player type
 * and favorite flag.
 */
package co.obdato.zoomplayerkotlin.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "video_table")
data class VideoData(@PrimaryKey val path: String) : Serializable {
    var lastTimePlayed = 0L
    var lastPlaybackPosition = 0L
    var thumbPath: String? = null
    var playerType: PlayerType = PlayerType.default
    var favorite = false
}
