/*
 * Contract for video bookmarks: observe all, or only one path's, as LiveData, and insert or delete
 * single entries.
 */
package co.obdato.zoomplayerkotlin.models

import androidx.lifecycle.LiveData

interface VideoBookmarkDao {
    fun getAll(): LiveData<List<VideoBookmark>>

    fun getVideoBookmarks(path: String): LiveData<List<VideoBookmark>>

    fun insert(videoBookmark: VideoBookmark)

    fun delete(videoBookmark: VideoBookmark)
}
