/*
 * Holds a time, a point and a rectangle as one immutable value.
 */
package co.obdato.zoomplayerkotlin.ui.framesView.models

import android.graphics.Point
import android.graphics.Rect

data class ThumbnailEvent(
    val time: Double,
    val point: Point,
    val frame: Rect
)
