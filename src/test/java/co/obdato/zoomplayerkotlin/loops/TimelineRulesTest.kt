package co.obdato.zoomplayerkotlin.loops

import co.obdato.zoomplayerkotlin.ui.framesView.TimeRangesCalculator
import co.obdato.zoomplayerkotlin.ui.framesView.models.CMTimeRange
import co.obdato.zoomplayerkotlin.ui.framesView.models.LoopsState
import co.obdato.zoomplayerkotlin.ui.framesView.models.ZoomManager
import co.obdato.zoomplayerkotlin.ui.framesView.models.format
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** The rules under the slider and the loops: the loop list, zoom steps, range maths, time text. */
class TimelineRulesTest {
    private fun r(start: Long, end: Long) = CMTimeRange(start, end)

    @Test
    fun loopsStateKeepsLoopsInStartOrderAndStepsRound() {
        val state = LoopsState(path = "v.mp4")
        listOf(state.firstLoop(), state.currentLoop(), state.nextLoop(), state.previousLoop()).forEach { assertFalse(it.isValid()) }
        state.addLoop(r(8000, 9000))
        state.addLoop(r(2000, 3000))
        assertEquals(r(2000, 3000), state.firstLoop())
        assertEquals(r(2000, 3000), state.currentLoop()) // the one just added
        state.addLoop(r(5000, 6000))
        assertEquals(r(8000, 9000), state.nextLoop())
        assertEquals(r(2000, 3000), state.nextLoop()) // round to the first
        assertEquals(r(8000, 9000), state.previousLoop()) // and back to the last
        state.setFirstLoop(r(1000, 3000))
        assertEquals(listOf(1000L, 5000L, 8000L), state.loops.map { it.start })
        state.deleteLoop(r(5000, 6001)) // no such loop: all kept, first one current
        assertEquals(3, state.loops.size)
        assertEquals(r(1000, 3000), state.currentLoop())
        state.deleteLoop(r(5000, 6000))
        assertEquals(listOf(1000L, 8000L), state.loops.map { it.start })
        assertEquals(listOf("v.mp4"), state.loops.map { it.path }.distinct())
        val empty = LoopsState(path = "w.mp4").apply { setFirstLoop(r(0, 500)) }
        assertEquals(r(0, 500), empty.currentLoop())
    }

    @Test
    fun zoomStepsDownAndUpItsLadderAroundTheTime() {
        val ranges = mutableListOf<CMTimeRange>()
        val zoom = ZoomManager().apply { duration = 900000; handler = { ranges += it } }
        repeat(6) { zoom.zoomUp(450000, r(0, 900000)) }
        assertEquals(listOf(600000L, 300000L, 60000L, 20000L, 5000L), ranges.map { it.duration }) // 5 s is the closest
        assertEquals(r(447500, 452500), ranges.last())
        ranges.clear()
        repeat(6) { zoom.zoomDown(450000, r(447500, 452500)) }
        assertEquals(listOf(20000L, 60000L, 300000L, 600000L, 900000L), ranges.map { it.duration }) // up to the whole video
        assertEquals(r(0, 900000), ranges.last())

        ranges.clear()
        zoom.zoomUp(Long.MIN_VALUE, r(400000, 500000)) // no scrub point yet: the middle of the range
        zoom.zoomUp(899000, r(0, 900000)) // cut short at the end
        assertEquals(listOf(r(150000, 750000), r(749000, 900000)), ranges)
        ranges.clear()
        ZoomManager().apply { duration = 900000; handler = { ranges += it } }
            .zoomIn(Long.MIN_VALUE, r(400000, 500000), center = false) // a held touch's step, no time yet: the middle too
        assertEquals(listOf(r(150000, 750000)), ranges)

        val short = ZoomManager().apply { duration = 4000; handler = { ranges += it } }
        ranges.clear()
        short.zoomUp(2000, r(0, 4000)) // under 5.1 s there is nothing to zoom into
        short.zoomDown(2000, r(0, 4000))
        assertEquals(listOf(r(0, 4000)), ranges)
    }

    @Test
    fun rangesMoveAndTouchesMapToTimes() {
        val calc = TimeRangesCalculator()
        // keeps the time where it was in the range, or in the middle when it was outside
        assertEquals(r(1500, 5500), calc.transformTimeRange(2500, r(0, 10000), 4000, 60000))
        assertEquals(r(0, 2000), calc.transformTimeRange(1000, r(2000, 6000), 2000, 60000))
        assertEquals(r(8000, 10000), calc.transformTimeRange(9000, r(2000, 6000), 2000, 60000))
        assertEquals(r(57500, 59000), calc.transformTimeRange(58500, r(58000, 59000), 2000, 59000))
        // centred, within 0..total; within 10 ms of the total is the whole video
        assertEquals(r(28000, 32000), calc.transformTimeRangeAndCenter(30000, 4000, 60000))
        assertEquals(r(0, 3000), calc.transformTimeRangeAndCenter(1000, 4000, 60000))
        assertEquals(r(0, 60000), calc.transformTimeRangeAndCenter(1000, 59991, 60000))
        assertEquals(4000L, calc.time(0.25, r(2000, 10000)))
        assertEquals(0.25, calc.timeToRelativePosition(4000, r(2000, 10000)), 1e-9)
    }

    @Test
    fun timesAreWrittenAsHoursMinutesSecondsAndFractions() {
        assertEquals("00:00", 0L.format())
        assertEquals("00:20", 20999L.format(0, true))
        assertEquals("1:02:03.4", 3723456L.format(1)) // cut, not rounded
        assertEquals("00:01.05", 1050L.format(2))
        assertEquals("00:59.999", 59999L.format(3))
        assertEquals("00:00.005", 5L.format(7)) // at most 3 places
        assertEquals("-00:01.5", (-1500L).format(1, false))
        assertEquals("00:01.5", (-1500L).format(1))
    }
}
