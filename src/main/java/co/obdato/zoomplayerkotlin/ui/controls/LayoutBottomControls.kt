/*
 * Bottom player control bar that inflates a time slider, control buttons, an A/B loop display and
 * a loop manager, then wires their handlers to each other. Toggling the loop button flips the
 * slider's loop, restarts the repetition countdown and enables the A/B display, while loop changes
 * on the slider are shown in the A/B display. Manager actions build a VideoLoop from the slider's
 * current range and then save, delete, export or step through loops, using both the repository and
 * the shared playbackState. initAsset must run before updatePlaybackTime, because it sets the
 * lateinit loopTimeHandler that updatePlaybackTime calls to seek back to the loop start.
 */
package co.obdato.zoomplayerkotlin.ui.controls

import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater

import androidx.appcompat.app.AppCompatActivity

import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.app.Injection
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.models.VideoLoop
import co.obdato.zoomplayerkotlin.player.PlaybackState
import co.obdato.zoomplayerkotlin.repositories.VideoDataRepository
import co.obdato.zoomplayerkotlin.supporting.Analytics
import co.obdato.zoomplayerkotlin.ui.framesView.models.BookmarkData
import co.obdato.zoomplayerkotlin.ui.framesView.models.CMTimeRange
import co.obdato.zoomplayerkotlin.ui.framesView.widgets.WidgetType
import co.obdato.zoomplayerkotlin.ui.playerActivity.DialogExportLoop
import co.obdato.zoomplayerkotlin.ui.playerActivity.controls.LayoutControlsBtns

import com.google.android.material.snackbar.Snackbar

class LayoutBottomControls(context: Context, attrs: AttributeSet) : TimeBaseLayout(context, attrs) {
    val videoDataRepository : VideoDataRepository = Injection.provideVideoDataRepository()
    lateinit var loopTimeHandler : (Long) -> Unit
    var playbackState : PlaybackState = PlaybackState.default()

    val timeSliderLayout: TimeSliderLayout
    val layoutControlsBtns: LayoutControlsBtns
    val abLoopLayout: ABLoopLayout
    val layoutABManagerLayout: ABManagerLayout
    /**
     * Remaining loop repetitions before the loop switches itself off; any value above 999 counts
     * as unlimited and is never decremented.
     */
    private var loopCounter : Int = 5

    val enabledLoopTimeRange
        get() = timeSliderLayout.enabledLoopTimeRange

    val loopRange
        get() = timeSliderLayout.loopWidget.loopRange

    init {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.layout_controls_a, this, true)
        // The preference value replaces the initializer's 5 before the buttons first show the
        // count.
        loopCounter = ZoomPlayer.preferences.loopCounter
        timeSliderLayout = view.findViewById(obdato.co.zoomplayer.R.id.timeSliderLayout)
        layoutControlsBtns = view.findViewById(obdato.co.zoomplayer.R.id.layoutControlsBtns)
        abLoopLayout = view.findViewById(obdato.co.zoomplayer.R.id.abLoopLayout)
        layoutABManagerLayout = view.findViewById(obdato.co.zoomplayer.R.id.layoutABManager)

        layoutControlsBtns.setLoopCount(loopCounter)

        // toggleLoop returns the slider's new loop state, and the A/B display and loop button are
        // both set from that single value.
        layoutControlsBtns.loopHandler = {
            Analytics.log(Analytics.Key.loop_on_off)
            val loopIsActive = timeSliderLayout.toggleLoop()

            if (loopIsActive) { // If toggled on, reset loop
                // Turning the loop on restarts the countdown from the preference, so a loop that
                // ran out earlier gets its full count again.
                loopCounter = ZoomPlayer.preferences.loopCounter
                layoutControlsBtns.setLoopCount(loopCounter)
            }
            abLoopLayout.isEnabled = loopIsActive

            layoutControlsBtns.loopOn(loopIsActive)
        }

        timeSliderLayout.loopHandler = { cmTimeRange : CMTimeRange ->
            // Show the new loop range
            abLoopLayout.updateLoopRange(cmTimeRange)
        }

        // Edits made in the A/B display are reported through the slider's own handler.
        abLoopLayout.setupHandler(timeSliderLayout.abHandler)

        layoutABManagerLayout.actionHandler = { action : ABManagerLayoutAction ->
            Log.d(TAG, "layoutABManagerLayout, ${action}, ${loopRange} ${assetPath}")
            assetPath?.let { assetPath ->
                when(action) {
                    ABManagerLayoutAction.exportLoop -> {
                        val loop = VideoLoop(
                                id = 0,
                                path = assetPath,
                                start = loopRange.start,
                                end = loopRange.end
                        )

                        // The export dialog needs an AppCompatActivity; if none is found in the
                        // context chain, nothing is exported.
                        getActivity()?.let {
                            DialogExportLoop.exportLoop(
                                    it,
                                    assetPath,
                                    loopRange
                            )
                        }

                        Log.d(TAG, "exportLoop ${loop}")
                    }

                    ABManagerLayoutAction.save -> {
                        val loop = VideoLoop(
                                id = 0,
                                path = assetPath,
                                start = loopRange.start,
                                end = loopRange.end
                        )

                        Analytics.log(Analytics.Key.loop_save)

                        // The loop is stored both in the repository and in the in-memory loop
                        // state, so next and previous can reach it without reloading.
                        videoDataRepository.saveLoop(loop)
                        playbackState.loopState.addLoop(loopRange)
                        Snackbar.make(this, "Saved Loop!", Snackbar.LENGTH_SHORT).show()

                        abLoopLayout.updateLoopRange(loopRange)
                    }

                    ABManagerLayoutAction.delete -> {
                        Analytics.log(Analytics.Key.loop_delete)

                        val loop = VideoLoop(
                                id = 0,
                                path = assetPath,
                                start = loopRange.start,
                                end = loopRange.end
                        )
                        // The delete is matched on the slider's current range; afterwards the A/B
                        // display and the slider both fall back to the whole video, for example
                        // 0..60000 for a 60000 duration.
                        videoDataRepository.deleteLoop(loop)
                        playbackState.loopState.deleteLoop(loopRange)

                        this.abLoopLayout.updateLoopRange(CMTimeRange(0, duration))
                        this.timeSliderLayout.updateLoop(CMTimeRange(0, duration))
                    }

                    ABManagerLayoutAction.next -> {
                        Analytics.log(Analytics.Key.loop_next)

                        // The slider takes the range returned by nextLoop, while the A/B display
                        // and the seek read currentLoop(); playback then jumps to the new loop's
                        // start.
                        val newLoopRange = playbackState.loopState.nextLoop()
                        timeSliderLayout.updateLoop(newLoopRange)
                        abLoopLayout.updateLoopRange(playbackState.loopState.currentLoop())
                        timeSliderLayout.playbackTimeHandler(playbackState.loopState.currentLoop().start, WidgetType.playback)
                    }

                    ABManagerLayoutAction.previous -> {
                        Analytics.log(Analytics.Key.loop_previous)

                        // This mirrors next but steps backward; the seek happens before the A/B
                        // display update.
                        val prevLoopRange = playbackState.loopState.previousLoop()
                        timeSliderLayout.updateLoop(prevLoopRange)
                        timeSliderLayout.playbackTimeHandler(playbackState.loopState.currentLoop().start, WidgetType.playback)

                        abLoopLayout.updateLoopRange(playbackState.loopState.currentLoop())
                    }

                    ABManagerLayoutAction.goToA -> {
                        timeSliderLayout.playbackTimeHandler(playbackState.loopState.currentLoop().start, WidgetType.playback)
                    }
                }
            }
        }
    }

    /**
     * Follows baseContext through nested ContextWrappers until it reaches an AppCompatActivity,
     * and returns null if the chain ends without one.
     */
    private fun getActivity(): AppCompatActivity? {
        var context = context
        while (context is ContextWrapper) {
            if (context is AppCompatActivity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    fun unselectWidgets() {
        timeSliderLayout.unselectWidgets()
    }

    fun disableLoop() {
        // Because this is posted, it runs on a later UI pass, including when updatePlaybackTime's
        // own posted block calls it.
        post {
            timeSliderLayout.disableLoop()

            abLoopLayout.isEnabled = false
            layoutControlsBtns.loopOn(false)
        }
    }

    fun toggleMute(isMuted : Boolean) {
        layoutControlsBtns.toggleMute(isMuted)
    }

    fun setLoopCount(count : Int) {
        layoutControlsBtns.setLoopCount(count)
    }

    /**
     * The speed button's visibility follows localVideo. The A/B display starts on the first saved
     * loop if it is valid, and otherwise on the whole video.
     */
    fun initAsset(path: String, playbackState: PlaybackState, playbackTimeHandler: (Long, WidgetType) -> Unit, loopTimeHandler: (Long) -> Unit) {
        this.loopTimeHandler = loopTimeHandler
        layoutControlsBtns.speedBtnVisibility(playbackState.localVideo)

        this.assetPath = path
        duration = playbackState.duration

        timeSliderLayout.updateAsset(path, playbackState)
        timeSliderLayout.playbackTimeHandler = playbackTimeHandler

        if (playbackState.loopState.firstLoop().isValid()) {
            abLoopLayout.updateLoopRange(playbackState.loopState.firstLoop())
        }
        else {
            abLoopLayout.updateLoopRange(CMTimeRange(0, playbackState.duration))
        }
    }

    fun updatePlaybackTime(time: Long) {
        post {
            val loop =  enabledLoopTimeRange
            // Example: with loop 2000..5000, time 5100 and a counter of 3, the counter drops to 2,
            // the buttons show 2 and the host seeks to 2000. With a counter of 1 it drops to 0 and
            // the loop is disabled. A counter of 1000 stays at 1000.
            if(loop.isValid() && time > loop.end)  {
                Log.d(TAG, "analytics loop counter, ${loopCounter}")
                loopCounter -= if (loopCounter > 999) 0 else 1 // If getLoopCount is just
                // infinite, don't continue deducting, keep it at infinity

                if (loopCounter < 1) {
                    disableLoop()
                }

                setLoopCount(loopCounter)
                // The seek back still happens on the pass that disables the loop, so the last
                // repetition also restarts from the loop start.
                loopTimeHandler(loop.start)
            }

            // The slider gets the raw time whether or not a loop wrapped.
            timeSliderLayout.updatePlaybackTime(time)
            invalidate()
        }
    }

    fun addListener(listener: LayoutControlsBtns.Listener) {
        // The bookmark button adds a bookmark for the current asset and does nothing before
        // initAsset has set a path.
        layoutControlsBtns.bookmarkHandler = {
            assetPath?.let {
                timeSliderLayout.addBookmark(it)
                Snackbar.make(this, "Added Bookmark", Snackbar.LENGTH_SHORT).show()
            }
        }
        layoutControlsBtns.listener = listener
    }

    fun addBookmarkHandler(handler : (BookmarkData?, List<BookmarkData>) -> Unit) {
        timeSliderLayout.bookmarkHandler = handler
    }

    fun deleteBookmark(bookmarkData: BookmarkData) {
        timeSliderLayout.deleteBookmark(bookmarkData)
    }

    fun setState(state: PlaybackState) {
        // The state is stored at once, so manager actions see it even before the posted button
        // update runs.
        this.playbackState = state
        post { // Needs UI Thread
            layoutControlsBtns.togglePlay(state)
        }
    }

    companion object {
        const val TAG = "LayoutBottomControls"
    }
}
