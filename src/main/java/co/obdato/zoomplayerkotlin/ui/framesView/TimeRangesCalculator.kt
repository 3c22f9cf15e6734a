package co.obdato.zoomplayerkotlin.ui.framesView

import co.obdato.zoomplayerkotlin.ui.framesView.models.CMTimeRange
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

class TimeRangesCalculator {
    /**
     * Transform time range so it keeps the same `time` point relative position withing the time range.
     * 
     * This method uses milli seconds for time instead of fractions. 
     * Use `transformTimeRangeAndCenter` if you need a different, simplyfied, behaviour.
     */
    fun transformTimeRange(time: Long, timeRange: CMTimeRange, newDuration: Long, totalDuration: Long): CMTimeRange {
        // relative position of `time` within the current range; out-of-range positions fall back to the center
        var currentTimePosition = (time - timeRange.start).toDouble() / (timeRange.end.toDouble() - timeRange.start.toDouble())
        if (currentTimePosition < 0) {
            currentTimePosition = 0.5
        }
        // Range 0..10000, time 2500 (position 0.25), newDuration 4000 gives 1500..5500, keeping
        // time at 25%. A position past 1 centres the time instead.
        var start: Long = (time - newDuration.toDouble() * if (currentTimePosition > 1) 0.5 else currentTimePosition).toLong()
        start = max(start,0)
        // Clamping at the end shortens the range instead of shifting its start back.
        val end: Long = min(newDuration + start,totalDuration)
        return CMTimeRange(start,end)
    }

    /**
     * Transform time range so it keeps the `time` point close as possible to the center of the time range,
     * without crossing the bounds of the total duration.
     * 
     * This method uses milli seconds for time instead of fractions. 
     * Use `transformTimeRange` if you need a different, complex behaviour.
     */
    fun transformTimeRangeAndCenter(time: Long, newDuration: Long, totalDuration: Long): CMTimeRange {
        // A new duration within 10 ms of the total is treated as the whole clip.
        if (Math.abs(newDuration-totalDuration) < 10)
            return CMTimeRange(0,totalDuration)
        val halfDuration: Long = newDuration / 2
        // Near the edges the result is shorter. Time 1000, newDuration 4000 and total 60000 give
        // 0..3000.
        val start: Long = max(time - halfDuration, 0)
        val end: Long = min(time+halfDuration,totalDuration)
        return CMTimeRange(start,end)
    }

    fun timeToRelativePosition(time: Long, range:CMTimeRange):Double {
        // An empty range divides by zero, giving Infinity or NaN rather than throwing.
        return (time - range.start).toDouble() / (range.end - range.start).toDouble()
    }

    fun time(fromRelativePosition:Double, range:CMTimeRange):Long {
        val duration = (range.end - range.start).toDouble()
        // Inverse of timeToRelativePosition.
        return (duration * fromRelativePosition).toLong()+range.start
    }

    /**
     * Power function based implementation
     *
     * s: (0; 1) -> (0; 1) non-linear transformation - gives us linear in range (0; 0.5) and (0.5; 1) when curvature = 0
     */
    fun transformMiddlePoint(relativePosition:Double, curvature:Double):Double {
        // Negative curvature is clamped to 0, which makes the result the identity: 0.25 maps to
        // 0.25. With curvature 1, 0.25 maps to sqrt(0.25 - 0.0625), about 0.433, so points are
        // pulled toward the middle.
        val correctCurvature:Double = max(curvature + 1.0, 1.0)
        val defaultCurvatureScale:Double = 1 / correctCurvature
        val maxPenalty: Double = 0.5.pow(correctCurvature)
        val penalty = if (relativePosition < 0.5) {
            (0.5-relativePosition).pow(correctCurvature)
        } else {
            (relativePosition-0.5).pow(correctCurvature)
        }
        return if (relativePosition < 0.5) {
            (maxPenalty - penalty).pow(defaultCurvatureScale)
        } else {
            1 - (maxPenalty - penalty).pow(defaultCurvatureScale)
        }
    }

}
