/*
 * Defines the contract the time-strip widgets share: draw onto a canvas for a visible time range,
 * hit-test a touch time by returning the widget that should receive drags, and move to a time
 * within bounds. drawRhombus draws their diamond handle.
 */
package co.obdato.zoomplayerkotlin.ui.framesView.widgets

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

import co.obdato.zoomplayerkotlin.ui.framesView.TimeRangesCalculator
import co.obdato.zoomplayerkotlin.ui.framesView.models.CMTimeRange

interface Widget {
    val type: WidgetType
    var isEnabled: Boolean
    var isSelected: Boolean
    var isMoveable: Boolean
    val timeRangesCalculator: TimeRangesCalculator
    var lineWidth: Float

    fun draw(canvas: Canvas, timeRange: CMTimeRange, offset: Double, showMillis: Boolean)
    fun isTouched(touchTime: Long, timeRange: CMTimeRange, width: Int): Widget?
    fun moveTo(time: Long, minTime: Long, maxTime: Long)
}

fun drawRhombus(
    canvas: Canvas,
    paint: Paint,
    x: Float,
    y: Float,
    width: Float,
    path: Path
) {
    val halfSize = width / 2f
    // Rewinding clears the reused path. width is the full diagonal, so a width of 20 puts each
    // corner 10 px from (x, y).
    path.rewind()
    path.moveTo(x, y + halfSize)// Bottom corner
    path.lineTo(x - halfSize, y)// Left corner
    path.lineTo(x, y - halfSize)// Top corner
    path.lineTo(x + halfSize, y)// Right corner
    path.lineTo(x, y + halfSize)// Bottom corner
    path.close()
    canvas.drawPath(path, paint)
}
