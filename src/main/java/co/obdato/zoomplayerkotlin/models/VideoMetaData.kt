/*
 * Room query result that joins one video row to its loops, matched on path, and its bookmarks,
 * matched on assetPath. The defaults give it a no-argument constructor.
 */
package co.obdato.zoomplayerkotlin.models

import androidx.room.Embedded
import androidx.room.Relation
import java.io.Serializable

data class VideoMetaData(
    @Embedded
    var videoData: VideoData = VideoData(""),
    @Relation(parentColumn = "path", entityColumn = "path")
    var loops: List<VideoLoop> = listOf(),
    @Relation(parentColumn = "path", entityColumn = "assetPath")
    var bookmarks: List<VideoBookmark> = listOf()
) : Serializable
