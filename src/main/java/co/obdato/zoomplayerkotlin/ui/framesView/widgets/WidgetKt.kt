@file:JvmName("WidgetKt")

package co.obdato.zoomplayerkotlin.ui.framesView.widgets

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

/**
 * width is the full diagonal. Example: x=100, y=50, width 20 gives corners (100,60), (90,50),
 * (100,40), (110,50).
 */
fun drawRhombus(
    canvas: Canvas,
    paint: Paint,
    x: Float,
    y: Float,
    width: Float,
    path: Path
) {
    val halfSize = width / 2f
    // Rewind so a reused path holds only this shape.
    path.rewind()
    path.moveTo(x, y + halfSize)// Bottom corner
    path.lineTo(x - halfSize, y)// Left corner
    path.lineTo(x, y - halfSize)// Top corner
    path.lineTo(x + halfSize, y)// Right corner
    path.lineTo(x, y + halfSize)// Bottom corner
    path.close()
    canvas.drawPath(path, paint)
}
