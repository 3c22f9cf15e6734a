/*
 * Builds a time slider over a video: a thumbnail strip, a touch layer that turns gestures into
 * actions, and a drawing layer that holds the visible time range, the playback and loop widgets,
 * and the bookmarks. A Touch action picks a widget. The Scrub actions that follow either move that
 * widget or pan the visible range. Zoom replaces the range and rebuilds the thumbnails, and End
 * clears the picked widget. updateAsset must run first, because it sets the inherited duration and
 * assetPath that every later handler uses. The lateinit handlers must be assigned before any touch
 * or loop event arrives.
 */
package co.obdato.zoomplayerkotlin.ui.controls

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.TextView

import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.player.PlaybackState
import co.obdato.zoomplayerkotlin.repositories.BookmarksRepository
import co.obdato.zoomplayerkotlin.supporting.Analytics
import co.obdato.zoomplayerkotlin.ui.framesView.ThumbnailsDrawingView
import co.obdato.zoomplayerkotlin.ui.framesView.ThumbnailsView
import co.obdato.zoomplayerkotlin.ui.framesView.ThumbsTouchView
import co.obdato.zoomplayerkotlin.ui.framesView.models.BookmarkData
import co.obdato.zoomplayerkotlin.ui.framesView.models.CMTimeRange
import co.obdato.zoomplayerkotlin.ui.framesView.models.End
import co.obdato.zoomplayerkotlin.ui.framesView.models.Scrub
import co.obdato.zoomplayerkotlin.ui.framesView.models.ThumbnailsSliderAction
import co.obdato.zoomplayerkotlin.ui.framesView.models.ThumbnailsSliderListener
import co.obdato.zoomplayerkotlin.ui.framesView.models.Touch
import co.obdato.zoomplayerkotlin.ui.framesView.models.Zoom
import co.obdato.zoomplayerkotlin.ui.framesView.models.format
import co.obdato.zoomplayerkotlin.ui.framesView.widgets.BookmarkWidget
import co.obdato.zoomplayerkotlin.ui.framesView.widgets.LoopWidget
import co.obdato.zoomplayerkotlin.ui.framesView.widgets.TimeWidget
import co.obdato.zoomplayerkotlin.ui.framesView.widgets.Widget
import co.obdato.zoomplayerkotlin.ui.framesView.widgets.WidgetType

/**
 * Passes attrs straight to TimeBaseLayout, so the view can be inflated from XML.
 */
class TimeSliderLayout(context: Context, attrs: AttributeSet?) : TimeBaseLayout(context, attrs) {
    val minusBtn: ImageButton
    val plusBtn: ImageButton
    val timeSliderLoopStart: TextView
    val timeSliderLoopEnd: TextView
    private val bookmarksRepo = BookmarksRepository()
    private val thumbnailsView: ThumbnailsView
    private val touchView: ThumbsTouchView
    /**
     * Reading any of the three lateinit handlers before it is assigned throws
     * UninitializedPropertyAccessException, and every touch path calls at least one of them.
     */
    lateinit var loopHandler: (CMTimeRange) -> Unit
    lateinit var playbackTimeHandler: (Long, WidgetType) -> Unit
    /**
     * Set by a Touch and cleared by End; while it is non-null, Scrub moves this widget instead of
     * panning the visible range.
     */
    private var touchedWidget: Widget? = null
    /**
     * Stays at Long.MIN_VALUE until a touch on a time widget or a widget drag sets it; the plus
     * and minus buttons pass it to the zoom calls.
     */
    private var scrubTime = Long.MIN_VALUE
    internal val drawingView: ThumbnailsDrawingView
    lateinit var bookmarkHandler: (BookmarkData?, List<BookmarkData>) -> Unit

    val playbackTime: Long
        get() = drawingView.playbackTime

    val loopWidget: LoopWidget
        get() = drawingView.loopWidget

    /**
     * Returns CMTimeRange.invalid while the loop is disabled, whatever range the widget holds.
     */
    val enabledLoopTimeRange: CMTimeRange
        get() = if (loopWidget.isEnabled) {
            loopWidget.loopRange
        } else CMTimeRange.invalid

    /**
     * The layout must be inflated into this view before the findViewById calls, and every view
     * field must be assigned before setupListeners uses them.
     */
    init {
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.layout_time_slider,this, true)
        minusBtn = findViewById(R.id.sliderLayoutMinusBtn)
        plusBtn = findViewById(R.id.sliderLayoutPlusBtn)
        timeSliderLoopStart = findViewById(R.id.timeSliderLoopStart)
        timeSliderLoopEnd = findViewById(R.id.timeSliderLoopEnd)
        thumbnailsView = findViewById(R.id.thumnbailsView)
        touchView = findViewById(R.id.thumnbailsTouchView)
        drawingView = findViewById(R.id.thumnbailsDrawingView)
        drawingView.setup()

        listOf(minusBtn, plusBtn).forEach {
            it.setColorFilter(ZoomPlayer.preferences.primaryColor, android.graphics.PorterDuff.Mode.SRC_IN)
        }
        listOf(timeSliderLoopStart, timeSliderLoopEnd).forEach {
            it.setTextColor(ZoomPlayer.preferences.primaryColor)
        }
        setupListeners()
    }

    private fun setupListeners() {
        // Actions of any other type are ignored.
        touchView.listener = object: ThumbnailsSliderListener {
            override fun onAction(action: ThumbnailsSliderAction) {
                when (action) {
                    is Scrub -> handleScrub(action.time, action.deltaTime)
                    is Touch -> handleTouch(action.time)
                    is Zoom -> handleZoom(action)
                    is End -> handleEnd()
                    else -> {}
                }
            }
        }

        plusBtn.setOnClickListener {
            Analytics.log(Analytics.Key.time_zoom_out)
            touchView.zoomUp(scrubTime)
        }
        minusBtn.setOnClickListener {
            Analytics.log(Analytics.Key.time_zoom_in)
            touchView.zoomDown(scrubTime)
        }
    }

    /**
     * Removes the bookmark from both the repository and the drawing view, so the stored list and
     * the drawn list stay in step.
     */
    fun deleteBookmark(bookmarkData: BookmarkData) {
        bookmarksRepo.deleteBookmarkData(bookmarkData)
        drawingView.deleteBookmark(bookmarkData)
    }

    /**
     * After any event, the new loop range goes to loopHandler and the drawing view redraws. The
     * step depends on the visible range: a duration of 120000 gives a step of 1000, and 30000
     * gives 500.
     */
    val abHandler = { event: ABLoopLayoutEvent ->
        val start = loopWidget.loopRange.start
        val end = loopWidget.loopRange.end
        // Step size grows with the length of the visible range
        val step = if (visibleTimeRange.duration > 600000) 5000L
        else if (visibleTimeRange.duration > 60000) 1000L
        else 500L
        when(event) {
            ABLoopLayoutEvent.startMinus -> {
                // Clamped at zero; for example, start 300 with step 500 becomes 0.
                loopWidget.updateStart(Math.max(start - step, 0L))
            }
            ABLoopLayoutEvent.startPlus -> {
                // The start stops 500 short of the end, so the loop never collapses.
                loopWidget.updateStart(Math.min(start + step, end - 500))
            }
            ABLoopLayoutEvent.endPlus -> {
                loopWidget.updateEnd(Math.min(end + step, duration))
            }
            ABLoopLayoutEvent.endMinus -> {
                // Mirrors startPlus: the end stays at least 500 after the start.
                loopWidget.updateEnd(Math.max(end - step, start + 500))
            }
            ABLoopLayoutEvent.cancel -> {
                // Cancel resets the loop to the whole asset.
                loopWidget.loopRange = CMTimeRange(0, duration)
            }
            ABLoopLayoutEvent.start -> {
                // The loop runs between the playback time and the current end, swapped when
                // needed; with end 5000 and playback 8000, the range becomes 5000..8000.
                loopWidget.loopRange = CMTimeRange(Math.min(playbackTime, end), Math.max(playbackTime, end))
            }
            ABLoopLayoutEvent.end -> {
                loopWidget.loopRange = CMTimeRange(Math.min(playbackTime, start), Math.max(playbackTime, start))
            }
        }

        loopHandler(loopWidget.loopRange)
        drawingView.refreshUI()
    }

    val visibleTimeRange: CMTimeRange
        get() = drawingView.timeRange

    /**
     * The duration is set first because the drawing view, the touch view and the fallback loop
     * range all read it.
     */
    fun updateAsset(assetPath: String, playbackState: PlaybackState) {
        duration = playbackState.duration
        this.assetPath = assetPath

        drawingView.duration = duration
        touchView.duration = duration
        val loop = playbackState.loopState
        // Uses the first loop stored in the playback state when it is valid, else the whole asset.
        loopWidget.loopRange = if (loop.firstLoop().isValid()) loop.firstLoop() else CMTimeRange(0, duration)
        thumbnailsView.generateThumbnails(assetPath, visibleTimeRange, duration)
        // Bookmarks arrive through a callback, and post adds them to the drawing view on the UI
        // thread.
        bookmarksRepo.getBookmarksFor(assetPath) { bookmarks ->
            post {
                bookmarks.forEach { drawingView.addBookmark(it) }
            }
        }
        refreshUI()
    }

    fun updatePlaybackTime(time: Long) {
        drawingView.playbackTime = time
    }

    /**
     * Flips the loop's enabled flag and returns the new value.
     */
    fun toggleLoop(): Boolean {
        drawingView.loopWidget.isEnabled = !drawingView.loopWidget.isEnabled
        drawingView.refreshUI()
        return drawingView.loopWidget.isEnabled
    }

    fun disableLoop() {
        drawingView.loopWidget.isEnabled = false
        drawingView.refreshUI()
    }

    fun unselectWidgets() {
        drawingView.loopWidget.isSelected = false
        drawingView.playbackWidget.isSelected = false
    }

    /**
     * Posted to the UI thread. Despite their names, the two labels show the bounds of the visible
     * range, not the loop.
     */
    private fun refreshUI() {
        post {
            timeSliderLoopStart.text = visibleTimeRange.start.format(0, true)
            timeSliderLoopEnd.text = visibleTimeRange.end.format(0, true)
        }
    }

    private fun handleZoom(action: Zoom) {
        // The drawing view takes the new range first, and the touch view then copies it, so both
        // layers map touches the same way.
        drawingView.timeRange = action.timeRange
        touchView.timeRange = visibleTimeRange
        // Thumbnails are rebuilt only when an asset path has been set.
        assetPath?.let {
            thumbnailsView.generateThumbnails(it, visibleTimeRange, duration)
        }
        refreshUI()
    }

    /**
     * A picked widget moves to the absolute time; with no pick, the range pans by the delta.
     */
    private fun handleScrub(atTime: Long, deltaTime: Long) {
        touchedWidget
            ?.let { widget ->
                handleWidgetMove(widget, atTime)
            }
            ?: run {
                handleSliderMove(deltaTime)
            }
    }

    private fun handleWidgetMove(widget: Widget, atTime: Long) {
        // Widgets that are not moveable ignore scrubs.
        if (!widget.isMoveable) return
        widget.moveTo(atTime, 0, duration)
        playbackTimeHandler(atTime, widget.type)
        drawingView.refreshUI()
        touchView.updateTouchTime(atTime)
        scrubTime = atTime
        // Dragging the playback widget also updates playbackTime, and dragging the loop widget
        // reports the new loop range.
        when (widget.type) {
            WidgetType.playback -> drawingView.playbackTime = atTime
            WidgetType.loop -> loopHandler(loopWidget.loopRange)
            else -> {}
        }
    }

    /**
     * Keeps the width and clamps the range to the asset. With range 10000..20000 and duration
     * 60000, delta -15000 gives 0..10000 and delta +50000 gives 50000..60000.
     */
    private fun handleSliderMove(deltaTime: Long) {
        val timeRangeDuration = visibleTimeRange.duration
        var start = Math.max(visibleTimeRange.start + deltaTime, 0L)
        start = Math.min(start, duration - timeRangeDuration)
        drawingView.timeRange = CMTimeRange(start, start + timeRangeDuration)
        touchView.timeRange = visibleTimeRange
        refreshUI()
    }

    private fun handleTouch(time: Long) {
        // Every widget is deselected first, so at most one is selected after the touch.
        drawingView.deselectWidgets()
        touchedWidget = drawingView.touchedWidget(time)?.apply {
            isSelected = true
        }
        // Any time widget updates scrubTime and the playback time. Only a bookmark also calls
        // bookmarkHandler, with the touched bookmark and all bookmarks sorted by timestamp.
        if (touchedWidget is TimeWidget) {
            val widget = touchedWidget as TimeWidget
            scrubTime = widget.timeStamp
            playbackTimeHandler(widget.timeStamp, WidgetType.none)
            if (touchedWidget is BookmarkWidget) {
                val allBookmarks = drawingView.bookmarks.map {
                    BookmarkData(it.bookmarkId, it.assetPath, it.title, it.timeStamp, null, it.color)
                }.sortedBy { it.timestamp }
                bookmarkHandler((touchedWidget as BookmarkWidget).getBookmarkData(), allBookmarks)
            }
        } else {
            // Touching no widget, or one that is not a time widget, reports no bookmark and an
            // empty list.
            bookmarkHandler(null, listOf())
        }
        drawingView.refreshUI()
    }

    fun updateLoop(timeRange: CMTimeRange) {
        loopWidget.loopRange = timeRange
        invalidate()
        drawingView.refreshUI()
    }

    private fun handleEnd() {
        drawingView.refreshUI()
        // Clearing the pick makes the next scrub pan the range instead of moving a widget.
        touchedWidget = null
    }

    /**
     * Creates a green bookmark with a null id and title "1" at the current playback time, then
     * stores and draws it.
     */
    fun addBookmark(assetPath: String) {
        BookmarkData(null, assetPath, "1", playbackTime, null, Color.GREEN).let {
            bookmarksRepo.addBookmark(it)
            drawingView.addBookmark(it)
        }
    }

    /**
     * Reapplies the preference colors after they change, using the same tinting as init, and
     * redraws.
     */
    fun updateColors() {
        drawingView.bookmarkColor = ZoomPlayer.preferences.bookmarkColor
        drawingView.playbackColor = ZoomPlayer.preferences.primaryColor
        drawingView.loopWidget.setLoopStartEndColors(ZoomPlayer.preferences.secondaryColor)
        listOf(minusBtn, plusBtn).forEach {
            it.setColorFilter(ZoomPlayer.preferences.primaryColor, android.graphics.PorterDuff.Mode.SRC_IN)
        }
        listOf(timeSliderLoopStart, timeSliderLoopEnd).forEach {
            it.setTextColor(ZoomPlayer.preferences.primaryColor)
        }
        drawingView.refreshUI()
    }

    /**
     * The TAG constant names this class.
     */
    companion object {
        const val TAG = "TimeSliderLayout"
    }
}
