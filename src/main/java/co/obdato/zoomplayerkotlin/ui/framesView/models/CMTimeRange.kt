package co.obdato.zoomplayerkotlin.ui.framesView.models

data class CMTimeRange(val start: Long, val end: Long) {

    companion object {
        val zero = CMTimeRange(0, 0)
        /**
         * Long.MIN_VALUE marks an unset time, and isValid rejects it on either bound.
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

    /**
     * Start and end are not ordered, so end before start gives a negative duration.
     */
    val duration: Long
        get() = end - start
}
