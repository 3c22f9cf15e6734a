/*
 * Reads and writes stored video records and their loop ranges. Every write goes to a DBThread that
 * starts in init, while getVideo returns an RxJava Single and favoriteVideos returns LiveData
 * straight from the DAO. Loop inserts catch SQLiteConstraintException, so a rejected row is
 * dropped without the caller knowing.
 */
package co.obdato.zoomplayerkotlin.repositories

import android.database.sqlite.SQLiteConstraintException
import android.util.Log
import androidx.lifecycle.LiveData
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.models.DBThread
import co.obdato.zoomplayerkotlin.models.VideoData
import co.obdato.zoomplayerkotlin.models.VideoDataDao
import co.obdato.zoomplayerkotlin.models.VideoLoop
import co.obdato.zoomplayerkotlin.models.VideoLoopDao
import co.obdato.zoomplayerkotlin.models.VideoMetaData
import co.obdato.zoomplayerkotlin.models.ZoomPlayerDatabase
import co.obdato.zoomplayerkotlin.ui.framesView.models.CMTimeRange
import io.reactivex.Single

class VideoDataRepository(database: ZoomPlayerDatabase = ZoomPlayer.database) {

    private val workerThread = DBThread("co.obdato.zoomplayer.dbthread")
    private val videoDataDao: VideoDataDao = database.videoDataDao()
    private val videoLoopDao: VideoLoopDao = database.videoLoopDao()

    init {
        // The thread must be running before postTask is used. Each repository instance starts its
        // own thread under the same name.
        workerThread.start()
    }

    companion object {
        val TAG = "VideoDataRepository"
    }

    fun insertVideo(videoData: VideoData) {
        workerThread.postTask { videoDataDao.insert(videoData) }
    }

    fun getVideo(path: String): Single<VideoMetaData> {
        // This query is not posted to the worker thread, so the threading is left to whoever
        // subscribes to the Single.
        return videoDataDao.getVideo(path)
    }

    val favoriteVideos: LiveData<List<VideoMetaData>>
        get() = videoDataDao.getAllFavoriteVideos()

    fun updateVideo(videoData: VideoData) {
        workerThread.postTask { videoDataDao.updateVideo(videoData) }
    }

    fun updateLoop(timeRange: CMTimeRange, path: String) {
        Log.d(TAG, "updateloop, $timeRange")
        workerThread.postTask {
            val loop = VideoLoop(0L, path, timeRange.start, timeRange.end)
            // If the insert breaks a table constraint, the exception is caught and the loop is
            // dropped without any log, unlike saveLoop, which logs.
            try {
                videoLoopDao.insert(loop)
            } catch (e: SQLiteConstraintException) {
                // Constraint violations are ignored
            }
        }
    }

    fun saveLoop(videoLoop: VideoLoop) {
        workerThread.postTask {
            try {
                videoLoopDao.insert(videoLoop)
            } catch (e: SQLiteConstraintException) {
                Log.e(TAG, "SQLiteException_updateLoop")
            }
        }
    }

    fun deleteLoop(videoLoop: VideoLoop) {
        // The player builds the loop without its stored id, so the stored loop is found by its range.
        workerThread.postTask {
            // Only the first stored loop for the path with equal start and end is deleted, and if
            // none matches, nothing happens. The lookup and the delete both run inside the same
            // posted task.
            videoLoopDao.getVideoLoops(videoLoop.path).firstOrNull { it.start == videoLoop.start && it.end == videoLoop.end }?.let { videoLoopDao.deleteLoop(it) }
        }
    }

    fun deleteVideo(videoData: VideoData) {
        workerThread.postTask { videoDataDao.deleteVideo(videoData) }
    }

    fun deleteAll() {
        workerThread.postTask { videoDataDao.deleteAll() }
    }


}
