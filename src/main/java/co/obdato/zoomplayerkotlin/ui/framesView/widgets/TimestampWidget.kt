/*
 * Draws a fixed, non-interactive tick with a text label at one timestamp: isTouched always returns
 * null and moveTo does nothing. It is disabled by default, although draw does not check isEnabled.
 * The supplied paint is restyled on every draw, and nothing is drawn unless resources is set.
 */
package co.obdato.zoomplayerkotlin.ui.framesView.widgets

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.ui.framesView.TimeRangesCalculator
import co.obdato.zoomplayerkotlin.ui.framesView.models.CMTimeRange
import co.obdato.zoomplayerkotlin.ui.framesView.models.isValid

class TimestampWidget(
    val paint: Paint,
    val text: String,
    override val timeRangesCalculator: TimeRangesCalculator
) : Widget {
    override var isEnabled: Boolean = false
    override var isMoveable: Boolean = false
    override var isSelected = false
    var resources: Resources? = null
    /**
     * This property is separate from TimeWidget. draw skips the widget when isValid() rejects it.
     */
    var timeStamp: Long = 0
    override var lineWidth: Float = 4f
    override val type: WidgetType = WidgetType.timestamp

    override fun isTouched(touchTime: Long, timeRange: CMTimeRange, width: Int): Widget? = null

    override fun moveTo(time: Long, minTime: Long, maxTime: Long) { }

    override fun draw(canvas: Canvas, timeRange: CMTimeRange, offset: Double, showMillis: Boolean) {
        if (timeStamp.isValid().not()) {
            return
        }
        val absolutePosition = absolutePosition(timeRange, canvas.width)
        if (absolutePosition < 0 || absolutePosition > canvas.width) {
            return
        }
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        paint.strokeWidth = lineWidth
        val resources = resources ?: return
        val height = resources.getDimension(R.dimen.timestampWidgetHeight)
        val fontSize = resources.getDimension(R.dimen.timestampWidgetTextSize)
        val heightF = canvas.height.toFloat()
        // The tick rises from the bottom edge by timestampWidgetHeight.
        canvas.drawLine(absolutePosition, heightF, absolutePosition, heightF - height, paint)
        paint.apply {
            strokeWidth = 1f
            textSize = fontSize
            textAlign = Paint.Align.LEFT
        }
        // The text sits to the right of the tick by a third of that height, with its baseline a
        // quarter of it above the bottom. A height of 30 puts it 10 px right and 7.5 px up.
        canvas.drawText(text, absolutePosition + height / 3, heightF - height / 4, paint)
    }

    private fun absolutePosition(timeRange: CMTimeRange, width: Int): Float =
        (timeRangesCalculator.timeToRelativePosition(timeStamp, timeRange) * width).toFloat()
}
