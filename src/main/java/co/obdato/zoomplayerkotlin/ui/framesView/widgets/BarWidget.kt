/*
 * Draws a vertical marker at one timestamp on a time strip and lets it be hit-tested and dragged.
 * Positions come from timeRangesCalculator.timeToRelativePosition scaled by the view or canvas
 * width, and isTouched and draw use the same mapping, so a marker is hit where it is drawn. moveTo
 * clamps the timestamp into a caller-given range. draw paints the line, a rhombus handle when
 * moveable, and a boxed time label when resources are set.
 */
package co.obdato.zoomplayerkotlin.ui.framesView.widgets

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.ui.framesView.TimeRangesCalculator
import co.obdato.zoomplayerkotlin.ui.framesView.models.CMTimeRange
import co.obdato.zoomplayerkotlin.ui.framesView.models.format
import co.obdato.zoomplayerkotlin.ui.framesView.models.isValid

open class BarWidget(
    var color: Int,
    override var lineWidth: Float = 10f,
    override val type: WidgetType,
    override val timeRangesCalculator: TimeRangesCalculator
) : Widget, TimeWidget {

    override var isSelected: Boolean = false
    var resources: Resources? = null
    /**
     * Hit radius in pixels. With width 1000 and the marker at relative 0.5 (x 500), a touch at
     * 0.53 (x 530) is 30 away and counts.
     */
    val minTouchDistance = 60
    override var isEnabled: Boolean = true
    override var timeStamp: Long = Long.MIN_VALUE
    private val paint = Paint()
    private val path = Path()
    private var rect = RectF()
    override var isMoveable: Boolean = true

    override fun isTouched(touchTime: Long, timeRange: CMTimeRange, width: Int): Widget? {
        if (isEnabled.not()) {
            return null
        }
        val absolutePosition = absolutePosition(timeRange, width)
        val position = (timeRangesCalculator.timeToRelativePosition(touchTime, timeRange) * width).toFloat()
        // A marker mapped outside 0..width cannot be hit, even if the touch is near the edge.
        if (absolutePosition < 0 || absolutePosition > width) {
            return null
        }
        if (Math.abs(position - absolutePosition) < minTouchDistance) {
            return this
        }
        return null
    }

    override fun moveTo(time: Long, minTime: Long, maxTime: Long) {
        if (isMoveable.not()) {
            return
        }
        // Clamps into [minTime, maxTime]: time 12000 with range 0..10000 gives 10000. If minTime
        // exceeds maxTime, maxTime wins.
        timeStamp = Math.min(Math.max(time, minTime), maxTime)
    }

    override fun draw(canvas: Canvas, timeRange: CMTimeRange, offset: Double, showMillis: Boolean) {
        if (timeStamp.isValid().not()) {
            return
        }
        val absolutePosition = absolutePosition(timeRange, canvas.width)
        if (isEnabled.not() || absolutePosition < 0 || absolutePosition > canvas.width) {
            return
        }
        val drawingLineWidth = if (isSelected) lineWidth * 2 else lineWidth
        paint.apply {
            style = Paint.Style.STROKE
            color = this@BarWidget.color
            strokeWidth = drawingLineWidth
        }
        val heightF = canvas.height.toFloat()
        val resources = resources
        // With resources set, the line starts below the label's text size, so it does not run
        // through the label box at the top.
        if (resources != null) {
            val height = resources.getDimension(R.dimen.timestampWidgetTextSize)
            canvas.drawLine(absolutePosition, height, absolutePosition, heightF, paint)
        } else {
            canvas.drawLine(absolutePosition, 0f, absolutePosition, heightF, paint)
        }
        paint.style = Paint.Style.FILL_AND_STROKE
        // The handle's diagonal is a fifth of the height when selected and a sixth otherwise, so a
        // height of 120 gives 24 or 20.
        val handleSize = heightF / if (isSelected) 5 else 6
        if (isMoveable) {
            drawRhombus(
                canvas = canvas,
                paint = paint,
                x = absolutePosition,
                y = heightF / 2,
                width = handleSize,
                path = path
            )
        }
        if (resources == null) {
            return
        }
        val fontSize = resources.getDimension(R.dimen.timestampWidgetTextSize)
        val padding = resources.getDimension(R.dimen.dp)
        val text = timeStamp.format(if (showMillis) 2 else 0)
        paint.apply {
            strokeWidth = 1f
            textSize = fontSize
            textAlign = Paint.Align.CENTER
        }
        val fontMetrics = paint.fontMetrics
        val textHalf = paint.measureText(text) / 2
        paint.color = Color.BLACK
        // The box spans from the font's top metric to the baseline at fontSize, then grows by
        // twice the dp padding on every side. It is filled black before the text is drawn over it
        // in the bar color.
        rect = RectF(absolutePosition - textHalf, fontMetrics.top, absolutePosition + textHalf, fontSize)
        rect.inset(-2 * padding, -2 * padding)
        canvas.drawRect(rect, paint)
        paint.color = color
        canvas.drawText(text, absolutePosition, fontSize, paint)
    }

    fun absolutePosition(timeRange: CMTimeRange, width: Int): Float =
        (timeRangesCalculator.timeToRelativePosition(timeStamp, timeRange) * width).toFloat()

    companion object {
        val TAG: String = "BarWidget"
    }
}
