/*
 * Pulls a fixed number of evenly spaced frames from a video file on a one-off background thread
 * and hands them to a callback. Each retrieveVideoFrames call cancels the previous task and stamps
 * a fresh id into currentId. The running ThumbsRunnable checks that id before each frame and
 * before calling back, so a task that has been replaced stops without delivering. With cache set,
 * a full result is kept in cachedImages, and later cached calls get it back at once on the
 * caller's thread.
 */
package co.obdato.zoomplayerkotlin.ui.framesView.models

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import java.util.concurrent.Executors
import java.util.concurrent.Future

class FramesGenerator {
    companion object {
        val TAG = "FramesGenerator"
    }

    var thumbsFuture: Future<*>? = null
    /**
     * A cached list is reused only when its size equals this count.
     */
    var numberOfImages = 11
    /**
     * Written by the worker thread and read by callers, so it is volatile.
     */
    @Volatile var cachedImages = listOf<Bitmap>()
    @Volatile var currentId: Long = -1

    fun retrieveVideoFrames(from: String, range: CMTimeRange, cache: Boolean, handler: (List<Bitmap>) -> Unit) {
        // The interrupt alone may not stop decoding; the currentId check also halts the old task
        // between frames.
        thumbsFuture?.cancel(true)
        if (cache && cachedImages.size == numberOfImages) {
            // No task has id -1, so a running one stops instead of replacing these images.
            currentId = -1
            handler(cachedImages)
            return
        }

        val threads = Executors.newFixedThreadPool(1)
        val id = System.currentTimeMillis()
        currentId = id
        this.thumbsFuture = threads.submit(ThumbsRunnable(from, cache, range, handler, id))
        // The thread ends once its one task is done.
        threads.shutdown()
    }

    /**
     * Centres one timestamp in each equal slot; for example, range 0..11000 with 11 images gives
     * slot 1000 and times 500, 1500, … 10500.
     */
    private fun generateTimestamps(range: CMTimeRange, numberOfImages: Int): List<Long> {
        val slotDuration = range.duration / numberOfImages
        val start = range.start + slotDuration / 2
        return mutableListOf<Long>().apply {
            for (i in 0 until numberOfImages) {
                add(start + slotDuration * i)
            }
        }
    }

    inner class ThumbsRunnable(val path: String, val cache: Boolean, val range: CMTimeRange, val handler: (List<Bitmap>) -> Unit, val id: Long) : Runnable {
        override fun run() {
            val metadataRetriever = MediaMetadataRetriever()
            try {
                metadataRetriever.setDataSource(path)
                val images = mutableListOf<Bitmap>()
                generateTimestamps(range, numberOfImages).forEach {
                    // A newer request has replaced this one
                    if (id != currentId) return

                    // The timestamps are milliseconds, and getFrameAtTime takes microseconds,
                    // hence the factor of 1000. Ranges under 10 seconds take the closest frame,
                    // while longer ones take the nearest sync frame.
                    val bmp =
                        metadataRetriever.getFrameAtTime(
                            it * 1000,
                            if (range.duration < 10000) MediaMetadataRetriever.OPTION_CLOSEST
                            else MediaMetadataRetriever.OPTION_CLOSEST_SYNC
                        )
                    // A missing frame ends the task without calling the handler or caching.
                    if (bmp != null) images.add(bmp) else return
                }
                if (cache) cachedImages = images
                // A newer request may have replaced this one during the last frame.
                if (id != currentId) return
                handler(images)
            } finally {
                // The finally block frees the retriever on early returns and on exceptions alike.
                metadataRetriever.release()
            }
        }
    }
}
