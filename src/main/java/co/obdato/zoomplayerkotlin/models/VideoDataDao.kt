/*
 * Room queries over video_table that return VideoMetaData, so each video comes with its loops and
 * bookmarks. The list queries are observed as LiveData, sorted by most recent play first, and the
 * single lookup is an RxJava Single.
 */
package co.obdato.zoomplayerkotlin.models

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.TypeConverters
import androidx.room.Update
import io.reactivex.Single

@Dao
@TypeConverters(PlayerTypeTypeConverter::class)
interface VideoDataDao {
    @Query("SELECT * FROM video_table WHERE path = :path")
    fun getVideo(path: String): Single<VideoMetaData>

    /**
     * REPLACE means inserting a path that already exists overwrites the whole row, including the
     * favorite flag and resume position.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(videoData: VideoData)

    @Update
    fun updateVideo(videoData: VideoData)

    @Delete
    fun deleteVideo(videoData: VideoData)

    @Query("SELECT * FROM video_table ORDER BY lastTimePlayed DESC")
    fun getAllVideos(): LiveData<List<VideoMetaData>>

    @Query("SELECT * FROM video_table WHERE favorite = 1 ORDER BY lastTimePlayed DESC")
    fun getAllFavoriteVideos(): LiveData<List<VideoMetaData>>

    @Query("DELETE FROM video_table")
    fun deleteAll()
}
