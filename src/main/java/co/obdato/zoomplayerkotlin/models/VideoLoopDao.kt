/*
 * Room access to loops_table: add or replace loops, fetch or delete them by video path, and
 * observe every loop as LiveData.
 */
package co.obdato.zoomplayerkotlin.models

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.TypeConverters

@Dao
@TypeConverters(PlayerTypeTypeConverter::class)
interface VideoLoopDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(loop: VideoLoop)

    /**
     * Runs synchronously and returns a plain list, which is empty when the path has no loops.
     */
    @Query("SELECT * FROM loops_table WHERE path = :path")
    fun getVideoLoops(path: String): List<VideoLoop>

    @Delete
    fun deleteLoop(loop: VideoLoop)

    @Query("SELECT * FROM loops_table")
    fun getAll(): LiveData<List<VideoLoop>>

    @Query("DELETE FROM loops_table WHERE path = :path")
    fun deleteVideoLoops(path: String)
}
