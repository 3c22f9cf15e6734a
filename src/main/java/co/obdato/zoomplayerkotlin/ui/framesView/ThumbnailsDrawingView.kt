/*
 * Draws the overlay for a video timeline: time labels, a loop widget, bookmark markers and a
 * playback bar, all placed within the visible `timeRange`. Setting `duration` resets the visible
 * range to the whole clip, and setting `timeRange` rebuilds the labels. Each drawing widget is
 * given the same `TimeRangesCalculator`. Property setters and the bookmark methods end in
 * `refreshUI`, which posts the redraw. `touchedWidget` and `deselectWidgets` let a touch handler
 * pick a widget and clear selection.
 */
package co.obdato.zoomplayerkotlin.ui.framesView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.ui.framesView.models.BookmarkData
import co.obdato.zoomplayerkotlin.ui.framesView.models.CMTimeRange
import co.obdato.zoomplayerkotlin.ui.framesView.models.format
import co.obdato.zoomplayerkotlin.ui.framesView.widgets.BarWidget
import co.obdato.zoomplayerkotlin.ui.framesView.widgets.BookmarkWidget
import co.obdato.zoomplayerkotlin.ui.framesView.widgets.LoopWidget
import co.obdato.zoomplayerkotlin.ui.framesView.widgets.TimestampWidget
import co.obdato.zoomplayerkotlin.ui.framesView.widgets.Widget
import co.obdato.zoomplayerkotlin.ui.framesView.widgets.WidgetType

class ThumbnailsDrawingView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    companion object {
        val TAG: String = "ThumnailsDrawingView"
    }

    /**
     * Assigning a duration resets the view to the full clip through the `timeRange` setter, which
     * also rebuilds the labels. It also moves the playback bar back to zero.
     */
    var duration: Long = 0
        set(value) {
            field = value
            timeRange = CMTimeRange(0, field)
            playbackWidget.timeStamp = 0
            playbackWidget.resources = context.resources
            refreshUI()
        }

    /**
     * The getter reads the bar widget, not the backing field, so a timestamp set directly on
     * `playbackWidget` is what callers see.
     */
    var playbackTime: Long = 0
        get() = playbackWidget.timeStamp
        set(value) {
            field = value
            playbackWidget.timeStamp = value
            refreshUI()
        }

    var bookmarks: MutableList<BookmarkWidget> = mutableListOf()

    /**
     * Recolours the bookmarks that already exist. Bookmarks added later take this colour in
     * `addBookmark`.
     */
    var bookmarkColor: Int = Color.YELLOW
        set(value) {
            field = value
            for (widget in this.bookmarks) {
                widget.color = value
            }
        }

    var playbackColor: Int = Color.YELLOW
        set(value) {
            field = value
            playbackWidget.color = value
        }

    /**
     * One paint object is shared by every timestamp label.
     */
    private val paint: Paint = Paint()

    private val timeRangesCalculator: TimeRangesCalculator = TimeRangesCalculator()

    /**
     * Labels are rebuilt with the current `width`. `onSizeChanged` rebuilds them again once the
     * real size is known.
     */
    var timeRange: CMTimeRange = CMTimeRange.zero
        set(value) {
            field = value
            this.updateTimestamps(width, field)
            refreshUI()
        }

    val playbackWidget: BarWidget = BarWidget(Color.BLUE, 8F, WidgetType.playback, this.timeRangesCalculator)
    val loopWidget: LoopWidget = LoopWidget(this.timeRangesCalculator)

    private val timestampWidgets = mutableListOf<TimestampWidget>()

    /**
     * Ranges shorter than 11000 ms (for example a 10 s zoom) get labels formatted with 2 decimal
     * places instead of 0.
     */
    private val showMillis: Boolean
        get() = this.timeRange.duration < 11000

    /**
     * Call after construction to replace the default colours with the app's preference colours.
     */
    fun setup() {
        playbackWidget.color = ZoomPlayer.preferences.primaryColor
        loopWidget.setLoopStartEndColors(ZoomPlayer.preferences.secondaryColor)
    }

    /**
     * Posting defers the invalidate to the view's UI-thread queue, so setters may call this from
     * other threads.
     */
    fun refreshUI() {
        this.post {
            invalidate()
        }
    }

    /**
     * Widgets are tested in the order playback bar, loop, then bookmarks. When they overlap, the
     * playback bar wins. A non-null result from `isTouched` counts as a hit.
     */
    fun touchedWidget(touchTime: Long): Widget? {
        val allWidgets = mutableListOf<Widget>(this.playbackWidget, this.loopWidget)
        allWidgets += this.bookmarks
        val touchedWidgets = allWidgets.filter {
            null != it.isTouched(touchTime, this.timeRange, this.width)
        }
        return touchedWidgets.firstOrNull()
    }

    /**
     * Builds labels lazily if none exist and a width is known. The draw order puts labels at the
     * bottom and the playback bar on top.
     */
    override fun draw(canvas: Canvas?) {
        super.draw(canvas)

        if ((this.timestampWidgets.isEmpty()) && (this.width > 0)) {
            this.updateTimestamps(this.width, this.timeRange)
        }
        if (canvas == null) return
        this.timestampWidgets.forEach { timestampWidget ->
            timestampWidget.draw(canvas,this.timeRange,offset = 0.0,showMillis = this.showMillis)
        }
        this.loopWidget.draw(canvas, this.timeRange, offset = 0.0, showMillis = this.showMillis)

        this.drawBookmarks(canvas, this.timeRange)

        this.playbackWidget.draw(canvas, this.timeRange, offset = 0.0, showMillis = this.showMillis)
    }

    /**
     * The number of labels depends on width, so a resize must rebuild them.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateTimestamps(w, this.timeRange)
    }

    /**
     * Places evenly spaced labels inside the range, leaving out both ends. Example: width 1080 and
     * range 0..8000 give 3 labels, step 2000, at 2000, 4000 and 6000. A width over 1400 gives 5
     * labels with step duration/6.
     */
    private fun updateTimestamps(width: Int, timeRange: CMTimeRange) {
        this.timestampWidgets.clear()
        val timestampCount: Int = if (width > 1400) 5 else 3
        val step = timeRange.duration / (timestampCount + 1)
        var startTime: Long = timeRange.start + step

        for (i in 1..timestampCount) {
            val text = startTime.format(if (this.showMillis) 2 else 0)
            val timestampWidget = TimestampWidget(this.paint, text, this.timeRangesCalculator)
            timestampWidget.resources = resources
            timestampWidget.timeStamp = startTime
            timestampWidgets.add(timestampWidget)
            startTime += step
        }
    }

    private fun drawBookmarks(canvas: Canvas, timeRange:CMTimeRange) {
        this.bookmarks.forEach {bookmark ->
            bookmark.draw(canvas, timeRange, offset = 0.0, showMillis = this.showMillis)
        }
    }

    fun deselectWidgets() {
        listOf(this.loopWidget, this.playbackWidget).forEach{
            it.isSelected = false
        }
        bookmarks.forEach {
            it.isSelected = false
        }
    }

    fun addBookmark(bookmarkData: BookmarkData) {
        // A bookmark without an id gets 0. Bookmarks take the current `bookmarkColor` and cannot
        // be dragged.
        val bookmarkWidget = BookmarkWidget(bookmarkId = bookmarkData.id ?: 0L, color = this.bookmarkColor, lineWidth = 10F, type = WidgetType.bookmark, timeRangesCalculator = this.timeRangesCalculator)
        bookmarkWidget.assetPath = bookmarkData.assetPath
        bookmarkWidget.isMoveable = false
        bookmarkWidget.timeStamp = bookmarkData.timestamp
        bookmarkWidget.title = bookmarkData.title
        this.bookmarks.add(bookmarkWidget)
        refreshUI()
    }

    /**
     * Matches by timestamp, not id, so every bookmark at that time is removed. The property then
     * holds a new list.
     */
    fun deleteBookmark(bookmarkData: BookmarkData) {
        this.bookmarks = this.bookmarks.filter {  it.timeStamp != bookmarkData.timestamp }.toMutableList()
        this.refreshUI()
    }

}
