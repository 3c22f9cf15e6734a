/*
 * Keeps the visible time window of a slider and steps its length through the fixed levels 5000,
 * 20000, 60000, 300000 and 600000, never past the total duration. The touch calls actionDown,
 * actionMove and actionUp record the latest time and window. actionDown also starts a timer that
 * zooms in on its own while the touch is held still, and actionUp stops it. zoomDown and zoomUp
 * make single steps centred on the given time. Every step builds a new window through
 * TimeRangesCalculator, stores it in latestTimeRange and passes it to handler. The caller must set
 * duration and assign handler before any zoom.
 */
package co.obdato.zoomplayerkotlin.ui.framesView.models

import android.os.Handler
import android.os.Looper
import co.obdato.zoomplayerkotlin.ui.framesView.TimeRangesCalculator
import java.util.Timer
import java.util.TimerTask
import kotlin.math.min

class ZoomManager {

    // region Properties

    var zoomDuration = Long.MIN_VALUE

    /**
     * Last time and window seen from a touch or zoom call; timer steps read both when they zoom in
     * on their own.
     */
    var latestTimestamp: Long = Long.MIN_VALUE
    var latestTimeRange: CMTimeRange = CMTimeRange.invalid

    /**
     * Setting the total length resets the zoom to the whole range from 0 to value.
     */
    var duration = 0L
        set(value) {
            field = value
            zoomDuration = value
            latestTimeRange = CMTimeRange(start = 0, end = value)
        }


    /**
     * How long a touch must stay still before an automatic zoom step; it also sets the timer
     * period.
     */
    var minZoomTimeMillis = 500L

    /**
     * Wall-clock time of the last down or move; Long.MAX_VALUE makes the elapsed time negative, so
     * no automatic step fires.
     */
    private var lastInactiveTouch = Long.MAX_VALUE

    private var timer: Timer? = null

    /**
     * When true, actionDown starts no timer, so holding a touch never zooms.
     */
    var disableTimer = false

    /**
     * Receives every new window; calling it before assignment throws, because it is lateinit.
     */
    lateinit var handler: (CMTimeRange) -> Unit

    // endregion

    companion object {
        const val TAG = "ZoomManager"
    }

    fun actionDown(time: Long, timeRange: CMTimeRange) {
        latestTimestamp = time
        latestTimeRange = timeRange
        lastInactiveTouch = System.currentTimeMillis()

        addTimeObserver()
    }

    fun actionMove(time: Long, timeRange: CMTimeRange) {
        latestTimestamp = time
        latestTimeRange = timeRange
        // Each move restarts the wait, so an automatic zoom needs the touch to stop moving.
        lastInactiveTouch = System.currentTimeMillis()
    }

    fun actionUp(time: Long, timeRange: CMTimeRange) {
        latestTimestamp = time
        latestTimeRange = timeRange
        lastInactiveTouch = Long.MAX_VALUE

        // Ends automatic zooming; the next actionDown builds a fresh Timer.
        timer?.cancel()
        timer = null
    }

    fun zoomDown(time: Long, timeRange: CMTimeRange) {
        latestTimestamp = time
        latestTimeRange = timeRange

        // Widens the window one level through zoomOut, centred on time.
        zoomOut(timestamp = time, timeRange = timeRange, center = true)
    }

    fun zoomUp(time: Long, timeRange: CMTimeRange) {
        latestTimestamp = time
        latestTimeRange = timeRange

        // Narrows the window one level through zoomIn, centred on time.
        zoomIn(timestamp = time, timeRange = timeRange, center = true)
    }

    // Zooms in step by step while a touch is held still longer than minZoomTimeMillis
    private fun addTimeObserver() {
        if (disableTimer) {
            return
        }

        timer?.cancel()
        timer = null
        timer = Timer()
        val mainThread = Handler(Looper.getMainLooper())

        // Ticks on the Timer's own thread and posts each check to the main thread, which owns the
        // zoom state, so handler is called there. The period is minZoomTimeMillis / 10, which is
        // 50 ms by default. Values under 10 give a period of 0, which scheduleAtFixedRate rejects.
        timer?.scheduleAtFixedRate(object : TimerTask() {

            override fun run() {
                mainThread.post {
                    // Resetting the mark after each step spaces held-touch steps about
                    // minZoomTimeMillis plus one tick apart.
                    if (System.currentTimeMillis() - lastInactiveTouch > minZoomTimeMillis) {
                        zoomIn(latestTimestamp, latestTimeRange, center = false)
                        lastInactiveTouch = System.currentTimeMillis()
                    }
                }
            }
        }, 0, minZoomTimeMillis / 10)
    }

    fun zoomIn(timestamp: Long, timeRange: CMTimeRange, center: Boolean) {
        // 5000 is the smallest level, so nothing shorter is produced.
        if (zoomDuration < 5100) {
            return
        }

        // Drops to the next level down; for example 45000 gives 20000, 20000 gives 5000 and 700000
        // gives 600000.
        zoomDuration = when {
            zoomDuration > 600000 -> 600000L
            zoomDuration > 300000 -> 300000L
            zoomDuration > 60000 -> 60000L
            zoomDuration > 20000 -> 20000L
            else -> 5000L
        }

        updateZoom(timestamp = timestamp, timeRange = timeRange, center = center)
    }

    fun zoomOut(timestamp: Long, timeRange: CMTimeRange, center: Boolean) {
        // Nothing is larger than 600000, so the call does nothing.
        if (zoomDuration > 600000) {
            return
        }

        // Each bound sits 100 above a level; for example 20000 maps to 60000, 60000 to 300000 and
        // 600000 to Long.MAX_VALUE.
        val zoomDurationUpperLimit: Long = when {
            zoomDuration < 5100 -> 20000L
            zoomDuration < 20100 -> 60000L
            zoomDuration < 60100 -> 300000L
            zoomDuration < 300100 -> 600000L
            else -> Long.MAX_VALUE
        }

        // Capped at the total length; with duration 30000, a step from 20000 gives 30000 instead
        // of 60000.
        zoomDuration = min(duration, zoomDurationUpperLimit)

        updateZoom(timestamp = timestamp, timeRange = timeRange, center = center)
    }

    private fun updateZoom(timestamp: Long, timeRange: CMTimeRange, center: Boolean) {

        // create new time range and set as current zoomed time range
        val newTimeRange = createTimeRange(zoomDuration, timestamp, timeRange, center)
        // Stored before handler runs so that later timer steps start from the new window.
        latestTimeRange = newTimeRange
        handler(newTimeRange)
    }

    private fun createTimeRange(newDuration: Long, time: Long, timeRange: CMTimeRange, center: Boolean): CMTimeRange {
        val calculator = TimeRangesCalculator()
        // When time.isValid() is false the middle of timeRange is used; start 10000 with duration
        // 20000 gives 20000.
        val timestamp: Long = if (!time.isValid()) {
            timeRange.start + timeRange.duration / 2
        } else {
            time
        }
        // zoomDown and zoomUp pass center = true; timer steps pass false and also hand the current
        // window to the calculator.
        return if (center) {
            calculator.transformTimeRangeAndCenter(timestamp, newDuration, totalDuration = duration)
        } else {
            calculator.transformTimeRange(timestamp, timeRange, newDuration, duration)
        }
    }
}
