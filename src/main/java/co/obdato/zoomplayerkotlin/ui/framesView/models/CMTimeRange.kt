/*
 * Models a time range as start and end values in milliseconds, with Long.MIN_VALUE marking an
 * unset bound. It also formats any millisecond Long as clock text.
 */
package co.obdato.zoomplayerkotlin.ui.framesView.models

import kotlin.math.abs
import kotlin.math.min

data class CMTimeRange(val start: Long, val end: Long) {

    companion object {
        val zero = CMTimeRange(0, 0)
        /**
         * Both bounds sit at Long.MIN_VALUE, which isValid rejects.
         */
        val invalid = CMTimeRange(Long.MIN_VALUE, Long.MIN_VALUE)
    }

    fun isValid(): Boolean {
        return this.start.isValid() && this.end.isValid()
    }

    override fun toString(): String {
        val start = start.format(1)
        val end = end.format(1)
        return "CMTimeRange start: $start, $end"
    }

    val duration: Long
        get() = end - start
}

fun Long.isValid(): Boolean {
    return this > Long.MIN_VALUE
}

/**
 * Renders as [h:]mm:ss with up to three fractional digits; for example, 3723456.format(1) gives
 * secs 3723, minutes 62 and hours 1, and returns "1:02:03.4".
 */
fun Long.format(decimalPlaces: Int = 0, ignoreSign: Boolean = true): String {
    val fixed = min(decimalPlaces, 3)
    val sign = if (ignoreSign || this >= 0) "" else "-"
    val secs = abs(this / 1000)
    val minutes = secs / 60
    val hours = minutes / 60
    // Pads the millisecond part to three digits, then keeps only the first `fixed` of them.
    val msecs = "00${this % 1000}".takeLast(3).dropLast(3-fixed)
    val secsStr = "00${secs % 60}".takeLast(2)
    val minutesStr = "00${minutes % 60}".takeLast(2)
    val hoursStr = "$sign${if (hours > 0) "$hours:" else ""}$minutesStr:$secsStr"

    if (fixed > 0) {
        return "$hoursStr.$msecs"
    } else {
        return hoursStr
    }
}
