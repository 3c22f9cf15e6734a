package co.obdato.zoomplayerkotlin.ui.framesView.widgets

import android.graphics.Canvas

import co.obdato.zoomplayerkotlin.ui.framesView.TimeRangesCalculator
import co.obdato.zoomplayerkotlin.ui.framesView.models.CMTimeRange

/**
 * Item drawn over the frame strip and positioned by time through timeRangesCalculator.
 */
interface Widget {
    val type: WidgetType
    var isEnabled: Boolean
    var isSelected: Boolean
    var isMoveable: Boolean
    val timeRangesCalculator: TimeRangesCalculator
    var lineWidth: Float

    fun draw(canvas: Canvas, timeRange: CMTimeRange, offset: Double, showMillis: Boolean)
    /**
     * Returns the widget that should receive moveTo, or null when missed. A LoopWidget returns
     * itself even when one of its bars is hit.
     */
    fun isTouched(touchTime: Long, timeRange: CMTimeRange, width: Int): Widget?
    fun moveTo(time: Long, minTime: Long, maxTime: Long)
}
