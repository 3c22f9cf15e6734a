@file:JvmName("CMTimeRangeKt")

package co.obdato.zoomplayerkotlin.ui.framesView.models

import kotlin.math.abs
import kotlin.math.min

fun Long.isValid(): Boolean {
    return this > Long.MIN_VALUE
}

/**
 * Formats milliseconds as [h:]mm:ss[.f]. For example, 3723456 with one place gives 1:02:03.4.
 * Places above 3 are capped at 3.
 */
fun Long.format(decimalPlaces: Int = 0, ignoreSign: Boolean = true): String {
    val fixed = min(decimalPlaces, 3)
    val sign = if (ignoreSign || this >= 0) "" else "-"
    val secs = abs(this / 1000)
    val minutes = secs / 60
    val hours = minutes / 60
    // The fraction is truncated, not rounded: 456 ms with one place gives 4.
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
