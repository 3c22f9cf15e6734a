/*
 * Shows a loop region as two draggable BarWidget edges, with the area outside them dimmed.
 * loopRange holds the state: its setter copies start and end into loopStart and loopEnd, and every
 * update path reassigns it. isTouched records the edge that was hit in moveableWidget. moveTo then
 * either drags that edge, keeping 500 ms between the edges, or shifts the whole loop when no edge
 * is held.
 */
package co.obdato.zoomplayerkotlin.ui.framesView.widgets

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

import co.obdato.zoomplayerkotlin.ui.framesView.TimeRangesCalculator
import co.obdato.zoomplayerkotlin.ui.framesView.models.CMTimeRange

class LoopWidget(override val timeRangesCalculator: TimeRangesCalculator): Widget {
    override var isSelected: Boolean = false
        set(value) {
            field = value
            // Selection is passed on to the held edge, so that edge draws thicker.
            moveableWidget?.isSelected = value
        }
    private var moveableWidget: Widget? = null
    /**
     * Reference time for whole-loop drags. moveWholeLoop shifts the loop by the change from this
     * value and then stores the new time.
     */
    private var touchTime = 0L
    override val type: WidgetType = WidgetType.loop
    override var lineWidth: Float = 6f
    override var isEnabled: Boolean = true
    override var isMoveable: Boolean = true
    var loopRange = CMTimeRange.invalid
        set(value) {
            field = value
            loopStart.timeStamp = value.start
            loopEnd.timeStamp = value.end
        }
    var loopStart = BarWidget(color = Color.GRAY, lineWidth = 4f, type = WidgetType.loopStart, timeRangesCalculator = timeRangesCalculator)
    var loopEnd = BarWidget(color = Color.GRAY, lineWidth = 4f, type = WidgetType.loopEnd, timeRangesCalculator = timeRangesCalculator)
    private val paint = Paint()
    private var rect = RectF()

    fun setLoopStartEndColors(color: Int) {
        loopStart.color = color
        loopEnd.color = color
    }

    fun updateStart(time: Long) {
        loopRange = CMTimeRange(time,loopRange.end)
    }

    fun updateEnd(time: Long) {
        loopRange = CMTimeRange(loopRange.start,time)
    }

    private fun moveMoveableWidget(moveable: Widget, time: Long, minTime: Long, maxTime: Long) {
        var min = minTime
        var max = maxTime
        // Keep at least 500 ms between loop start and loop end
        if (moveable == loopStart) {
            max = loopEnd.timeStamp - 500
        } else {
            min = loopStart.timeStamp + 500
        }
        // With loopEnd at 8000, dragging the start to 7800 clamps it to 7500. Dragging the end
        // uses loopStart + 500 as its floor instead.
        moveable.moveTo(time, min, max)
        // Reassigning loopRange runs its setter, which writes the same values back into both
        // edges.
        loopRange = CMTimeRange(loopStart.timeStamp, loopEnd.timeStamp)
    }

    private fun moveWholeLoop(time: Long, minTime: Long, maxTime: Long) {
        val timeDelta = time - touchTime
        val duration = loopRange.duration
        // The duration is kept and the start is clamped to [0, maxTime - duration]. Range
        // 2000..5000, previous time 1000 and time 1500 would give 2500..5500, but with maxTime
        // 5000 the loop stops at 2000..5000.
        val newStart = Math.min(Math.max(loopRange.start + timeDelta, 0L), maxTime - duration)
        val newEnd = newStart + duration
        loopRange = CMTimeRange(newStart, newEnd)
        touchTime = time
    }

    private fun drawLoopStart(canvas: Canvas, timeRange: CMTimeRange, offset: Double) {
        if (loopRange.isValid().not()) {
            return
        }
        // Shades from the left edge to the loop start. When the start maps outside the canvas,
        // this side is not shaded.
        val position = timeRangesCalculator.timeToRelativePosition(loopRange.start, timeRange) * canvas.width + offset
        if (position < 0 || position > canvas.width) {
            return
        }
        paintFromTo(canvas, 0f, position.toFloat())
    }

    private fun drawLoopEnd(canvas: Canvas, timeRange: CMTimeRange, offset: Double) {
        if (loopRange.isValid().not()) {
            return
        }
        val position =
            timeRangesCalculator.timeToRelativePosition(loopRange.end, timeRange) * canvas.width + offset
        if (position < 0 || position > canvas.width) {
            return
        }
        paintFromTo(canvas, position.toFloat(), canvas.width.toFloat())
    }

    private fun paintFromTo(canvas: Canvas, startX: Float, endX: Float) {
        paint.apply {
            style = Paint.Style.FILL_AND_STROKE
            this.color = Color.BLACK
            // Half-transparent black dims the region outside the loop.
            alpha = 128
        }
        rect = RectF(startX,0f,endX,canvas.height.toFloat())
        canvas.drawRect(rect,paint)
    }

    override fun isTouched(touchTime: Long, timeRange: CMTimeRange, width: Int): Widget? {
        if(isEnabled.not()) {
            return null
        }
        // loopStart is checked first, so it wins when both edges are within the hit radius. When
        // neither is hit, moveableWidget becomes null, and a later moveTo drags the whole loop.
        moveableWidget = listOf(loopStart, loopEnd)
            .filter { it.isTouched(touchTime,timeRange,width) != null }
            .firstOrNull()
        moveableWidget?.isSelected = true
        // Return this if any of moveable widgets are touched
        return if (moveableWidget != null) {
            // Returns the loop rather than the edge, so drags keep going through this moveTo and
            // its 500 ms rule.
            this
        } else {
            null
        }
    }

    override fun draw(canvas: Canvas, timeRange: CMTimeRange, offset: Double, showMillis: Boolean) {
        if (isEnabled.not() || loopRange.isValid().not()) {
            return
        }
        // Shading is drawn first so the edge bars and labels paint over it.
        drawLoopStart(canvas, timeRange, offset)
        drawLoopEnd(canvas, timeRange, offset)
        loopStart.draw(canvas, timeRange, offset, showMillis)
        loopEnd.draw(canvas, timeRange, offset, showMillis)
    }

    override fun moveTo(time: Long, minTime: Long, maxTime: Long) {
        moveableWidget.let {moveable ->
            if (moveable != null) {
                moveMoveableWidget(moveable, time,minTime, maxTime)
            } else {
                moveWholeLoop(time,minTime, maxTime)
            }
        }
    }
}
