/*
 * Keeps the VideoLoop ranges for one path and a cursor into them, returning loops as CMTimeRange
 * values. Stepping forward or back wraps around at both ends, and every reader returns
 * CMTimeRange.invalid when the list is empty. addLoop and deleteLoop re-sort the list by start
 * time, while setFirstLoop overwrites slot 0 without sorting.
 */
package co.obdato.zoomplayerkotlin.ui.framesView.models

import co.obdato.zoomplayerkotlin.models.VideoLoop

data class LoopsState(var loops: MutableList<VideoLoop> = mutableListOf(), var path: String) {
    var currentLoopIndex = 0


    fun firstLoop(): CMTimeRange {
        if (loops.isEmpty()) return CMTimeRange.invalid
        return CMTimeRange(loops[0].start, loops[0].end)
    }

    fun currentLoop(): CMTimeRange {
        if (loops.isEmpty()) return CMTimeRange.invalid
        // The modulo keeps the read in range even if the cursor exceeds the list size.
        val loop = loops[currentLoopIndex % loops.count()]
        return CMTimeRange(loop.start, loop.end)
    }

    fun setFirstLoop(range: CMTimeRange) {
        val loop = VideoLoop(0, path, range.start, range.end)
        if (loops.isEmpty()) {
            loops.add(loop)
        } else {
            loops[0] = loop
        }
    }

    fun addLoop(range: CMTimeRange) {
        val loop = VideoLoop(0, path, range.start, range.end)
        loops.add(loop)
        loops = loops.sortedBy { it.start }.toMutableList()
        // After the sort, the new loop is found again by its bounds; an earlier loop with
        // identical bounds would match first.
        val index = loops.indexOfFirst { it.start == loop.start && it.end == loop.end }
        currentLoopIndex = index % loops.count()
    }

    fun nextLoop(): CMTimeRange {
        if (loops.isEmpty()) return CMTimeRange.invalid
        // For example, with three loops and the cursor at 2, the next loop is index 0.
        this.currentLoopIndex = (currentLoopIndex + 1) % this.loops.count()
        val loop = loops[currentLoopIndex]
        return CMTimeRange(loop.start, loop.end)
    }

    fun previousLoop(): CMTimeRange {
        if (loops.isEmpty()) return CMTimeRange.invalid
        // Stepping back from index 0 wraps the cursor to the last loop.
        currentLoopIndex -= 1
        if (currentLoopIndex < 0) {
            currentLoopIndex = loops.count() - 1
        }
        val loop = loops[currentLoopIndex]
        return CMTimeRange(loop.start, loop.end)
    }

    fun deleteLoop(loopRange: CMTimeRange) {
        val currIndex = loops.indexOfFirst { loopRange.start == it.start && loopRange.end == it.end }
        if (currIndex > -1) {
            loops.removeAt(currIndex)
        }
        // Even when no loop matches, the list is re-sorted and the cursor is reset to 0.
        loops = loops.sortedBy { it.start }.toMutableList()
        currentLoopIndex = 0
    }
}
