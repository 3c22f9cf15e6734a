/*
 * Turns touches on the thumbnail strip into timeline times and forwards them as Touch, Scrub, End
 * and Zoom actions to a `ThumbnailsSliderListener`. Each down, move and up is also passed to
 * `ZoomManager`. When `ZoomManager` reports a new range through its handler, the view adopts that
 * range for later touch mapping. Touches are ignored until `duration` or `timeRange` gives a valid
 * range and the view has a width.
 */
package co.obdato.zoomplayerkotlin.ui.framesView

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import co.obdato.zoomplayerkotlin.ui.framesView.models.CMTimeRange
import co.obdato.zoomplayerkotlin.ui.framesView.models.End
import co.obdato.zoomplayerkotlin.ui.framesView.models.Scrub
import co.obdato.zoomplayerkotlin.ui.framesView.models.ThumbnailsSliderListener
import co.obdato.zoomplayerkotlin.ui.framesView.models.Touch
import co.obdato.zoomplayerkotlin.ui.framesView.models.Zoom
import co.obdato.zoomplayerkotlin.ui.framesView.models.ZoomManager

class ThumbsTouchView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    companion object {
        val TAG: String = "ThumbsTouchView"
    }

    /**
     * Resets the mapping to the full clip and keeps the zoom manager's duration in step.
     */
    var duration: Long = 0
        set(value) {
            field = value
            this.timeRange = CMTimeRange(0,value)
            this.zoomManager.duration = value
        }

    var latestTouchedTime: Long = 0

    var listener:ThumbnailsSliderListener? = null

    /**
     * Starts invalid, so `onTouchEvent` rejects all touches until a range is set.
     */
    var timeRange: CMTimeRange = CMTimeRange.invalid

    val timeRangesCalculator: TimeRangesCalculator = TimeRangesCalculator()

    val zoomManager: ZoomManager = ZoomManager()

    var touchDownTime: Long = System.currentTimeMillis()

    /**
     * In milliseconds. Moves within this time after a down update the touched time but emit no
     * Scrub and are not passed to the zoom manager.
     */
    val minTouchDownDelta: Long = 150

    init {
        // The zoom manager's own timer is turned off here. A range reported through `handler`
        // replaces the view's mapping range before the listener hears the Zoom.
        this.zoomManager.disableTimer = true
        this.zoomManager.handler = { timeRange ->
            this.timeRange = timeRange
            listener?.onAction(Zoom(timeRange))
        }
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    /**
     * Returning true for every event keeps the whole gesture stream coming to this view. Any
     * action other than down, move or up is accepted but not handled.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null || width == 0 || !timeRange.isValid())
            return false

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                actionDown(event)
                performClick()
            }
            MotionEvent.ACTION_UP -> {
                actionUp(event)
            }
            MotionEvent.ACTION_MOVE -> {
                actionMove(event)
            }
        }

        return true
    }

    /**
     * Moves the reference time without notifying the listener.
     */
    fun updateTouchTime(time: Long) {
        latestTouchedTime = time
        zoomManager.latestTimestamp = time
    }

    fun zoomDown(time: Long) {
        latestTouchedTime = time
        zoomManager.zoomDown(time, timeRange)
    }

    fun zoomUp(time: Long) {
        latestTouchedTime = time
        zoomManager.zoomUp(time, timeRange)
    }

    fun actionDown(event: MotionEvent) {
        touchDownTime = System.currentTimeMillis()
        latestTouchedTime = thumbnailTimeFromEvent(event)
        listener?.onAction(Touch(latestTouchedTime))
        zoomManager.actionDown(latestTouchedTime, timeRange)
    }

    /**
     * `deltaTime` is previous minus current, so it is positive when moving toward earlier times.
     * For example, 5000 then 4800 gives 200. `latestTouchedTime` is updated even when the move is
     * too early to report.
     */
    fun actionMove(event: MotionEvent) {
        val touchDownDelta = System.currentTimeMillis() - touchDownTime
        val time = thumbnailTimeFromEvent(event)
        val deltaTime = latestTouchedTime - time
        latestTouchedTime = time

        if (touchDownDelta < minTouchDownDelta) {
            return
        }

        listener?.onAction(Scrub(latestTouchedTime, deltaTime))
        zoomManager.actionMove(latestTouchedTime, timeRange)
    }

    fun actionUp(event: MotionEvent) {
        latestTouchedTime = thumbnailTimeFromEvent(event)
        listener?.onAction(End(latestTouchedTime))
        zoomManager.actionUp(latestTouchedTime, timeRange)
    }

    /**
     * Maps x as a fraction of width into the range. For example, width 1000, x 250 and range
     * 2000..6000 give 0.25 × 4000 + 2000 = 3000. x is not clamped, so a drag past an edge gives a
     * time outside the range.
     */
    private fun thumbnailTimeFromEvent(event: MotionEvent): Long {
        val relativePosition: Double = (event.x / width).toDouble()
        return timeRangesCalculator.time(relativePosition, timeRange)
    }

}
