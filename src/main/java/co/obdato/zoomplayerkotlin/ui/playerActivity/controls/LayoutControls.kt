/*
 * Builds the player's overlay of controls from one inflated layout and routes their events to a
 * single Listener set through addListener. Actions from the top bar, the loop-or-bookmark panel,
 * the vertical skip buttons, bookmark navigation and scrubbing become Listener calls such as
 * onAction, seekTo, pause and onScrubTime. A java.util.Timer hides the top and bottom controls
 * after the preference auto-hide time. refresh, setState and touchedScreen restart or cancel that
 * timer, and visibility changes are posted to the UI thread. updateDefaultValues and refreshSkips
 * read preferences, so they must be called again after those preferences change.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity.controls

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.player.PlaybackState
import co.obdato.zoomplayerkotlin.supporting.Analytics
import co.obdato.zoomplayerkotlin.ui.controls.ABLoopLayout
import co.obdato.zoomplayerkotlin.ui.controls.ABManagerLayout
import co.obdato.zoomplayerkotlin.ui.controls.BookmarkLayout
import co.obdato.zoomplayerkotlin.ui.controls.LayoutBottomControls
import co.obdato.zoomplayerkotlin.ui.controls.TimeSliderLayout
import co.obdato.zoomplayerkotlin.ui.framesView.models.BookmarkData
import co.obdato.zoomplayerkotlin.ui.framesView.models.CMTimeRange
import co.obdato.zoomplayerkotlin.ui.framesView.widgets.WidgetType
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max
import kotlin.math.min

class LayoutControls(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    companion object {
        val TAG = "LayoutControls"
    }

    private var timer: Timer? = null
    /**
     * Milliseconds before the controls hide. The 2000 start value is replaced from preferences in
     * init and again on each setState.
     */
    private var hideTime: Long = 2000
    /**
     * Read in updateDefaultValues. When true, every scrub callback from the bottom controls pauses
     * playback before it reports the scrub time.
     */
    private var pauseWhenDragging = true

    private val layoutSkipsLeft: LayoutVerticalSkips
    private val layoutSkipsRight: LayoutVerticalSkips

    private val topControls: LayoutTopControls
    private val layoutSetLoopOrBookmark: LayoutSetLoopOrBookmark

    /**
     * Extends LayoutControlsBtns.Listener so that addListener can also hand the same object to
     * layoutBottomControls.
     */
    interface Listener : LayoutControlsBtns.Listener {
        fun onScrubTime(millis: Long, widgetType: WidgetType)
        fun onAction(action: ControlsActions)
        fun onLoopBookmarkAction(action: LoopOrBookmarkActions)
        fun seekTo(millis: Long)
        fun pause()
    }

    private var listener: Listener? = null
    /**
     * Holds only one listener: a second call replaces the first here and passes the new one on to
     * layoutBottomControls. Events that arrive before any call are dropped by the null-safe calls.
     */
    fun addListener(layoutControlsListener: Listener) {
        this.listener = layoutControlsListener
        layoutBottomControls.addListener(layoutControlsListener)
    }

    val touchView: TouchOverlay
    lateinit var layoutBookmark: BookmarkLayout

    val layoutBottomControls: LayoutBottomControls
    /**
     * Given to layoutBottomControls in init. A null bookmark hides the bookmark panel; otherwise
     * the panel shows that bookmark with the full list, which next and previous then search.
     */
    val bookmarkHandler: (BookmarkData?, List<BookmarkData>) -> Unit = { bookmark, bookmarks ->
        if (bookmark == null) {
            layoutBookmark.visibility = View.GONE
        } else {
            layoutBookmark.update(bookmark, bookmarks)
            layoutBookmark.visibility = View.VISIBLE
        }
    }

    private fun setupListeners() {
        topControls.listener = object : LayoutTopControls.Listener {
            override fun onAction(action: ControlsActions) {
                listener?.onAction(action)
            }
        }
        layoutSetLoopOrBookmark.listener = object : LayoutSetLoopOrBookmark.Listener {
            override fun onAction(action: LoopOrBookmarkActions) {
                listener?.onLoopBookmarkAction(action)
                // Finishing the end position leaves loop-setting mode, so the skip columns
                // reappear and the top controls are enabled again.
                if (action == LoopOrBookmarkActions.endPosition) {
                    enableDisableWhenSettingLoop(false)
                }
            }
        }
    }

    /**
     * true hides both skip columns and disables the top bar; false shows them and enables it.
     */
    private fun enableDisableWhenSettingLoop(isSetting: Boolean) {
        listOf(layoutSkipsRight, layoutSkipsLeft).forEach {
            it.visibility = if (isSetting) GONE else
                View.VISIBLE
        }
        topControls.enable(!isSetting)
    }


    init {
        // Inflates with attachToRoot true, so every findViewById below resolves against this
        // view's own children, and all the lookups must come after the inflate.
        LayoutInflater.from(context).inflate(R.layout.layout_controls, this, true)
        layoutSkipsLeft = findViewById(R.id.layoutVerticalSkipsLeft)
        layoutSkipsRight = findViewById(R.id.layoutVerticalSkipsRight)
        topControls = findViewById(R.id.topControls)
        layoutSetLoopOrBookmark = findViewById(R.id.layoutSetLoopOrBookmarks)
        touchView = findViewById(R.id.touchView)
        layoutBookmark = findViewById(R.id.layoutBookmark)
        layoutBottomControls = findViewById(R.id.layoutBottomControls)
        layoutSetLoopOrBookmark.visibility = GONE

        hideTime = ZoomPlayer.preferences.autoHideTime

        // bookmark
        layoutBookmark.visibility = GONE
        layoutBookmark.deleteHandler = { bookmark ->
            layoutBookmark.visibility = GONE
            Analytics.log(Analytics.Key.bookmark_delete)
            layoutBottomControls.deleteBookmark(bookmark)
        }
        layoutBookmark.nextBookmark = { bookmarkData: BookmarkData, bookmarks: List<BookmarkData> ->
            bookmarks.firstOrNull { it.timestamp > bookmarkData.timestamp }?.let {
                layoutBookmark.update(it, bookmarks)
                Analytics.log(Analytics.Key.bookmark_next)
                listener?.seekTo(it.timestamp)
            }
        }
        layoutBookmark.previousBookmark = { bookmarkData: BookmarkData, bookmarks: List<BookmarkData> ->
            bookmarks.lastOrNull { it.timestamp < bookmarkData.timestamp }?.let {
                layoutBookmark.update(it, bookmarks)
                Analytics.log(Analytics.Key.bookmark_previous)
                listener?.seekTo(it.timestamp)
            }
        }

        // Wiring runs only after every view is found. The calls that follow start with the skip
        // columns showing and the top bar enabled.
        layoutBottomControls.addBookmarkHandler(bookmarkHandler)
        setupListeners()
        refreshSkips()
        enableDisableWhenSettingLoop(false)
    }

    fun unselectWidgets() {
        layoutBottomControls.unselectWidgets()
    }

    fun updateDefaultValues() {
        findViewById<LayoutControlsBtns>(R.id.layoutControlsBtns).updateColors()
        topControls.updateColors()
        findViewById<ABLoopLayout>(R.id.abLoopLayout).updateColors()
        layoutBottomControls.findViewById<ABManagerLayout>(R.id.layoutABManager).updateColors()
        findViewById<TimeSliderLayout>(R.id.timeSliderLayout).updateColors()

        pauseWhenDragging = ZoomPlayer.preferences.pauseWhenDragging
        val hideABManager = ZoomPlayer.preferences.hideABManager
        val hideAB = ZoomPlayer.preferences.hideAB
        val hideSlider = ZoomPlayer.preferences.hideSlider

        val abLoopLayout = findViewById<ABLoopLayout>(R.id.abLoopLayout)
        abLoopLayout.visibility = if (hideAB) View.GONE else View.VISIBLE

        val timeSlider = findViewById<TimeSliderLayout>(R.id.timeSliderLayout)
        timeSlider.visibility = if (hideSlider) View.GONE else View.VISIBLE

        layoutBottomControls.findViewById<ABManagerLayout>(R.id.layoutABManager).visibility = if (hideABManager) View.GONE else View.VISIBLE

        // Pixels per dp for this screen, used to turn 50 dp per visible row into pixel margins.
        val multiplier = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.resources.displayMetrics)

        // Each visible bottom row adds 50 dp beneath the control buttons. For example, with the AB
        // bar and slider shown and the AB manager hidden, this gives 100 dp, which becomes 200 px
        // at a density of 2.0.
        val bottomMarginDp = 0 +
                (if (hideAB) 0 else 50) +
                (if (hideSlider) 0 else 50) +
                (if (hideABManager) 0 else 50)

        val marginPx = bottomMarginDp * multiplier

        val bottomBtns = findViewById<LayoutControlsBtns>(R.id.layoutControlsBtns)
        val marginParam = bottomBtns.layoutParams as FrameLayout.LayoutParams
        marginParam.setMargins(0, 0, 0, marginPx.toInt())

        val marginParamsABLoopLayout = abLoopLayout.layoutParams as FrameLayout.LayoutParams
        // The AB bar sits above the slider, so it is raised 50 dp only when the slider is shown.
        marginParamsABLoopLayout.setMargins(0, 0, 0, ((if (hideSlider) 0 else 50) * multiplier).toInt())

        val marginParamsABManager = layoutBottomControls.findViewById<ABManagerLayout>(R.id.layoutABManager).layoutParams as FrameLayout.LayoutParams
        // The AB manager stacks over both the slider and the AB bar. It is raised 50 dp for each
        // of them that is shown, giving 0 to 100 dp.
        marginParamsABManager.setMargins(0, 0, 0, (((if (hideSlider) 0 else 50) + if (hideAB) 0 else 50) * multiplier).toInt())
    }

    fun refreshSkips() {
        // The skip amounts are captured here, so the handlers and titles below keep these values
        // until refreshSkips runs again.
        val topSkips = ZoomPlayer.preferences.topSkips
        val bottomSkips = ZoomPlayer.preferences.bottomSkips

        refreshLayoutSkipTimes()
        layoutSkipsLeft.listener = object : LayoutVerticalSkips.Listener {
            // Each handler reuses one Bundle for every press, and the time key is overwritten
            // before each log.
            val bundle = Bundle()
            override fun onButton(index: Int) {
                // Index 0 is the top button and 1 the bottom; any other index skips 5000 ms
                // without logging.
                val time: Long = when (index) {
                    0 -> {
                        bundle.putLong("time", topSkips)
                        Analytics.log(Analytics.Key.skip_rewind_top, bundle)
                        topSkips
                    }
                    1 -> {
                        bundle.putLong("time", bottomSkips)
                        Analytics.log(Analytics.Key.skip_rewind_bottom, bundle)
                        bottomSkips
                    }
                    else -> {
                        5000
                    }
                }
                listener?.onAction(ControlActions.rewind, time)
                refreshLayoutSkipTimes()
            }
        }
        layoutSkipsRight.listener = object : LayoutVerticalSkips.Listener {
            val bundle = Bundle()
            override fun onButton(index: Int) {
                val time: Long = when (index) {
                    0 -> {
                        bundle.putLong("time", topSkips)
                        Analytics.log(Analytics.Key.skip_forward_top, bundle)
                        topSkips
                    }
                    1 -> {
                        bundle.putLong("time", bottomSkips)
                        Analytics.log(Analytics.Key.skip_forward_bottom, bundle)
                        bottomSkips
                    }
                    else -> {
                        5000
                    }
                }
                listener?.onAction(ControlActions.forward, time)
                refreshLayoutSkipTimes()
            }
        }
        // Titles show whole seconds through integer division, so 2500 ms reads as 2 s.
        layoutSkipsLeft.setTitle(0, String.format("<< %d s", topSkips / 1000))
        layoutSkipsLeft.setTitle(1, String.format("<< %d s", bottomSkips / 1000))
        layoutSkipsRight.setTitle(0, String.format("%d s>>", topSkips / 1000))
        layoutSkipsRight.setTitle(1, String.format("%d s>>", bottomSkips / 1000))
    }


    fun setState(state: PlaybackState) {
        // Rereads the hide time so that a changed preference applies to the next countdown.
        hideTime = ZoomPlayer.preferences.autoHideTime
        layoutBottomControls.setState(state)
        // The hide countdown restarts on each call only while the position is before the end. Once
        // the position reaches the duration, a pending countdown is cancelled and the controls stay
        // visible.
        if (state.position < state.duration) {
            startTimer()
        } else removeTimer()
    }

    fun setDuration(state: PlaybackState) {
        refresh()
        // Queued behind the block that refresh just posted, so the hide countdown has already
        // restarted before path is stored and the asset is set up.
        post {
            path = state.path
            // Clamps the first loop into 0..duration before the asset is set up. For example, a
            // start of -200 and an end of 90000 with a duration of 60000 become 0..60000. A video
            // with no saved loop gets none: clamping the invalid range would add a 0..invalid loop
            // that next and previous then step to.
            val start = max(state.loopState.firstLoop().start, 0L)
            val end = min(state.loopState.firstLoop().end, state.duration)
            if (state.loopState.firstLoop().isValid()) state.loopState.setFirstLoop(
                CMTimeRange(
                    start = start,
                    end = end
                )
            )

            // The first callback handles scrubbing: it pauses first when pauseWhenDragging is set,
            // then reports the time and widget. The second callback seeks to the given millis.
            layoutBottomControls.initAsset(this.path, state, { time, widget ->
                if (pauseWhenDragging) {
                    listener?.pause()
                }
                listener?.onScrubTime(time, widget)
            }, {
                listener?.seekTo(it)
            })
        }
    }

    fun toggleMute(isMuted: Boolean) {
        topControls.toggleMute(isMuted)
    }

    fun setTime(millis: Long) {
        layoutBottomControls.updatePlaybackTime(millis)
    }

    /**
     * A tap closes any open bookmark panel and, through refresh, shows the controls and restarts
     * the countdown.
     */
    fun touchedScreen() {
        layoutBookmark.visibility = GONE
        refresh()
    }

    fun refresh() {
        // Posting keeps timer and visibility changes on the UI thread. Cancelling before showing
        // means at most one hide task is pending.
        post {
            removeTimer()
            toggleElementsVisibility(true)
            startTimer()
            refreshLayoutSkipTimes()
        }
    }

    fun onEnd() {
        layoutBottomControls.updatePlaybackTime(Long.MAX_VALUE)
    }

    private fun refreshLayoutSkipTimes() {
        listOf(layoutSkipsLeft, layoutSkipsRight).forEach {
            it.updateSeekHideTime()
        }
    }

    private fun toggleElementsVisibility(show: Boolean) {
        // Also called from the Timer's own thread, so the view change is posted to the UI thread
        // rather than made directly.
        post {
            listOf(topControls, layoutBottomControls).forEach { layout ->
                layout.visibility = if (show) VISIBLE else GONE
            }
        }
    }

    /**
     * Empty until the block posted by setDuration stores the state's path.
     */
    var path: String = ""

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels any pending hide so that no task fires after the view leaves the window.
        removeTimer()
    }

    private fun removeTimer() {
        timer?.cancel()
        timer = null
    }

    private fun startTimer() {
        // Cancelling first keeps only one Timer alive, and each call restarts the full hideTime
        // countdown. A cancelled Timer cannot be scheduled again, so a new one is created.
        timer?.cancel()
        timer = null
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                toggleElementsVisibility(false)
            }
        }, hideTime)
    }
}
