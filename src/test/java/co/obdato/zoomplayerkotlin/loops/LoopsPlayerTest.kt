/*
 * Robolectric tests of the local player's bottom controls, slider, A–B loops, loop manager and
 * bookmarks, plus unit checks on FramesGenerator and ZoomManager. setUp makes sure the 20 s clip
 * exists and stores its record. open() reads that record back through the repository, starts
 * LocalPlayerActivity with it, and pauses playback. Each action helper (seek, tap, touch, drag)
 * returns only after a waitUntil, so the next assertion sees the settled UI. The shared fields
 * controller, controls and player belong to whichever activity open() started last, and tearDown
 * destroys it before the database is reset.
 */
package co.obdato.zoomplayerkotlin.loops

import co.obdato.zoomplayerkotlin.makeVideo
import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.models.VideoData
import co.obdato.zoomplayerkotlin.models.VideoMetaData
import co.obdato.zoomplayerkotlin.repositories.VideoDataRepository
import co.obdato.zoomplayerkotlin.resetDatabase
import co.obdato.zoomplayerkotlin.ui.framesView.ThumbnailsDrawingView
import co.obdato.zoomplayerkotlin.ui.framesView.ThumbnailsView
import co.obdato.zoomplayerkotlin.ui.framesView.models.CMTimeRange
import co.obdato.zoomplayerkotlin.ui.framesView.models.FramesGenerator
import co.obdato.zoomplayerkotlin.ui.framesView.models.ZoomManager
import co.obdato.zoomplayerkotlin.ui.playerActivity.controls.LayoutControls
import co.obdato.zoomplayerkotlin.ui.playerActivity.local.LocalPlayerActivity
import co.obdato.zoomplayerkotlin.ui.playerActivity.local.ZoomPlayerView
import co.obdato.zoomplayerkotlin.waitUntil
import com.google.android.exoplayer2.Player
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File

/** The device's decoder, 50 ms a frame, counting its releases. */
@Implements(MediaMetadataRetriever::class)
class SlowRetriever : ShadowMediaMetadataRetriever() {
    /**
     * Returns the shadow's registered frame, then sleeps 50 ms so that decoding a long range takes
     * real time and a request can be replaced part way through; runCatching swallows an interrupt
     * raised during the sleep.
     */
    @Implementation
    override fun getFrameAtTime(timeUs: Long, option: Int): Bitmap? = super.getFrameAtTime(timeUs, option).also { runCatching { Thread.sleep(50) } }
    /**
     * Only counts calls and releases nothing; the frames test expects exactly one release after a
     * full run.
     */
    @Implementation
    protected fun release() { released++ }
    companion object { @Volatile var released = 0 }
}

/**
 * The player's bottom controls on a real 20 s video opened as the browser opens it: its stored
 * record, with its loops, handed to LocalPlayerActivity. ExoPlayer plays it for real and its
 * listener feeds the controls; open() pauses it with the play button, so positions stay put.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class LoopsPlayerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The clip sits in the shared temp directory and is reused between runs, so its 20 s length
     * must match every 20000 ms check below.
     */
    private val video = File(System.getProperty("java.io.tmpdir"), "loops-clip-20s.mp4")
    /**
     * Tests set preferences before calling open(), so the activity starts with those values.
     */
    private val prefs = ZoomPlayer.preferences
    private val repo by lazy { VideoDataRepository() }
    /**
     * Null until the first open(). Both open() and tearDown destroy whatever activity it holds.
     */
    private var controller: ActivityController<LocalPlayerActivity>? = null
    private lateinit var controls: LayoutControls
    private lateinit var player: Player
    /**
     * These getters read through controls each time, so after a second open() they refer to the
     * new activity's views.
     */
    private val bottom get() = controls.layoutBottomControls
    private val slider get() = bottom.timeSliderLayout

    @Before
    fun setUp() {
        // The clip is only generated when the file is missing.
        if (!video.exists()) makeVideo(video.parentFile, video.name, 20)
        // Read access is granted before any activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        repo.insertVideo(VideoData(video.path)) // what the browser stores on the first play
    }

    @After
    fun tearDown() {
        // The activity is driven through pause, stop and destroy in lifecycle order, so its player
        // is released before the database is reset.
        controller?.pause()?.stop()?.destroy()
        resetDatabase()
    }

    /** Closes the player if open, reads the stored video as the browser does and opens it. */
    private fun open(): VideoMetaData {
        // Some tests call open() a second time to check what was stored, so the previous activity
        // is closed first.
        controller?.pause()?.stop()?.destroy()
        lateinit var meta: VideoMetaData
        // The insert from setUp, or a save from an earlier step, may not have landed yet. Until
        // the row exists, getVideo fails, runCatching turns the failure into null, and waitUntil
        // retries.
        waitUntil { runCatching { repo.getVideo(video.path).subscribeOn(Schedulers.io()).blockingGet() }.getOrNull()?.also { meta = it } != null }
        val intent = Intent(app, LocalPlayerActivity::class.java).putExtra("videoData", meta)
            .putExtra("previousActivityName", "LocalBrowserActivity")
        // setup() runs the activity through create, start and resume, so its views and player
        // exist on return.
        controller = Robolectric.buildActivity(LocalPlayerActivity::class.java, intent).setup()
        val activity = controller!!.get()
        controls = activity.findViewById(R.id.layoutControls)
        // Slider labels, positions and touch mapping all depend on the duration, so the slider and
        // the playback state must both report the full 20000 ms before anything else runs.
        waitUntil { slider.duration == 20000L && bottom.playbackState.duration == 20000L }
        player = activity.findViewById<ZoomPlayerView>(R.id.playerView).player!!
        // Toggles playback off, so the position moves only when the test seeks it.
        tap(bottom, R.id.layoutControlsPlayPause)
        return meta
    }

    /**
     * Waiting for the exact ms only works while paused; a playing video would move past it.
     */
    private fun seek(ms: Long) {
        player.seekTo(ms)
        waitUntil { slider.playbackTime == ms }
    }

    private fun idle() = waitUntil { true }
    private fun tap(parent: View, id: Int) = parent.findViewById<View>(id).performClick().also { idle() }
    /**
     * The A and B widgets reuse the same button ids, so the widget is found first and the button
     * inside it second.
     */
    private fun ab(widget: Int, button: Int) = tap(bottom.abLoopLayout.findViewById(widget), button)
    private fun text(parent: View, id: Int) = parent.findViewById<TextView>(id).text.toString()
    /**
     * Returns the A and B time texts, in that order.
     */
    private fun abTimes() = listOf(R.id.loopAWidget, R.id.loopBWidget).map { text(bottom.abLoopLayout.findViewById(it), R.id.loopABTime) }
    private fun counter() = text(bottom, R.id.viewRepeatLoopCounter)
    private fun labels() = listOf(slider.timeSliderLoopStart.text.toString(), slider.timeSliderLoopEnd.text.toString())

    /** Touches the slider at the x where `ms` is drawn. */
    private fun touch(action: Int, ms: Long) {
        val view = slider.findViewById<View>(R.id.thumnbailsTouchView)
        val range = slider.visibleTimeRange
        // Maps a time linearly onto the view width: with a visible range of 5000..10000, 8000
        // lands at 0.6 of the width. Times outside the range give an x outside the view.
        val x = (ms - range.start).toFloat() / range.duration * view.width
        // Every event uses time 0 for both down and event time, and a y of 10, inside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10f, 0))
        idle()
    }

    private fun drag(from: Long, to: Long) {
        // A drag is a down, a move and an up, with the up at the move's point.
        touch(MotionEvent.ACTION_DOWN, from)
        Thread.sleep(200) // moves within 150 ms of the touch are taken as part of a tap
        touch(MotionEvent.ACTION_MOVE, to)
        touch(MotionEvent.ACTION_UP, to)
    }

    /**
     * Frames are coloured per second, so the red channel of a thumbnail tells which second it came
     * from.
     */
    @Test
    fun sliderShowsFramesOfTheVisibleRangeZoomsPansAndSeeks() {
        // the device's frames: each second of the video has its own colour
        val frames = (0..19).map { s -> Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(10 * s, 0, 0)) } }
        // Registers a frame for every millisecond, keyed in microseconds. Times from 19000 to
        // 20000 all use frame 19 (coerceAtMost), so any time the generator asks for has a frame.
        for (ms in 0L..20000L) ShadowMediaMetadataRetriever.addFrame(video.path, ms * 1000, frames[(ms / 1000).toInt().coerceAtMost(19)])
        open()
        val thumbs = slider.findViewById<ThumbnailsView>(R.id.thumnbailsView)
        // Returns the second shown by the first and last thumbnail: red 190 divided by 10 gives
        // 19.
        fun seconds() = thumbs.thumbnails.let { listOf(it.first(), it.last()).map { b -> Color.red(b.getPixel(0, 0)) / 10 } }
        waitUntil { thumbs.thumbnails.size == 11 }
        // The strip covers the whole video, from second 0 to second 19.
        assertEquals(listOf(0, 19), seconds())
        assertEquals(listOf("00:00", "00:20"), labels())

        seek(4000)
        // Playback is turned on here so the next drag can show that dragging pauses it.
        tap(bottom, R.id.layoutControlsPlayPause)
        assertTrue(player.playWhenReady)
        // Starting at the playhead's own time makes this a scrub; the position is then allowed 30
        // ms of slack.
        drag(slider.playbackTime, 8000) // the playhead
        assertEquals(8000.0, player.currentPosition.toDouble(), 30.0)
        assertFalse(player.playWhenReady) // "pause when dragging" is on by default

        tap(slider, R.id.sliderLayoutPlusBtn) // 5 s around the scrub point
        // A 5 s window centred on 8000 is 5500..10500, and times are cut rather than rounded, so
        // the labels read 00:05 and 00:10.
        assertEquals(listOf("00:05", "00:10"), labels())
        waitUntil { seconds() == listOf(5, 10) }

        drag(10000, 8000) // away from the playhead: pans 2 s on
        // The content moves 2000 ms later, so 5500..10500 becomes 7500..12500, shown as 00:07 and
        // 00:12.
        assertEquals(listOf("00:07", "00:12"), labels())

        tap(slider, R.id.sliderLayoutMinusBtn)
        // One step out from the 5 s window lands on the whole 20 s video.
        assertEquals(listOf("00:00", "00:20"), labels())
        waitUntil { seconds() == listOf(0, 19) }
    }

    @Test
    @Config(shadows = [SlowRetriever::class])
    fun framesGeneratorLetsGoOfDecoderAndThreadAndDropsReplacedFrames() {
        // The count is static, so it is reset before this run.
        SlowRetriever.released = 0
        val frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // Every frame is the same; only timing and the release count matter here.
        for (ms in 0L..20000L) ShadowMediaMetadataRetriever.addFrame(video.path, ms * 1000, frame)
        val gen = FramesGenerator()
        var worker: Thread? = null
        // The callback runs on the generator's worker, which is how the test gets hold of that
        // thread.
        gen.retrieveVideoFrames(video.path, CMTimeRange(0, 20000), true) { worker = Thread.currentThread() }
        waitUntil { worker != null }
        // A completed run must end its worker and release the decoder exactly once.
        waitUntil(2) { !worker!!.isAlive && SlowRetriever.released == 1 }

        val got = mutableListOf<String>()
        // About one 50 ms frame into this zoomed request, it is replaced by the whole-range
        // request.
        gen.retrieveVideoFrames(video.path, CMTimeRange(5000, 10000), false) { got += "zoomed" }
        Thread.sleep(60) // a few frames in
        gen.retrieveVideoFrames(video.path, CMTimeRange(0, 20000), true) { got += "whole" } // zoomed out: the cached frames
        Thread.sleep(700)
        // Only the replacing request's callback ran; the replaced one never delivered.
        assertEquals(listOf("whole"), got)
    }

    @Test
    fun aHeldTouchZoomsInOnTheMainThread() {
        var zoomedOn: Thread? = null
        // With minZoomTimeMillis at 100, a touch held for 100 ms triggers a zoom step through
        // handler.
        val zoom = ZoomManager().apply { duration = 20000; minZoomTimeMillis = 100; handler = { zoomedOn = Thread.currentThread() } }
        zoom.actionDown(10000, CMTimeRange(0, 20000))
        waitUntil { zoomedOn != null }
        zoom.actionUp(10000, CMTimeRange(0, 20000))
        // The handler must run on the main looper's thread, since Android views may only be
        // changed there.
        assertEquals(Looper.getMainLooper().thread, zoomedOn)
    }

    @Test
    fun abLoopSetsNudgesRepeatsCountsDownAndResets() {
        // Set before open() so the repeat counter starts at 2.
        prefs.loopCounter = 2
        open()
        assertEquals("2", counter())
        seek(5000)
        ab(R.id.loopAWidget, R.id.abButton)
        seek(9000)
        ab(R.id.loopBWidget, R.id.abButton)
        // A and B are taken from the paused position at the time of each tap.
        assertEquals(listOf("00:05.0", "00:09.0"), abTimes())
        // Each plus moves its point 500 ms later and each minus 500 ms earlier, so 5.0 becomes 5.5
        // and back.
        ab(R.id.loopAWidget, R.id.loopABPlus)
        ab(R.id.loopBWidget, R.id.loopABPlus)
        assertEquals(listOf("00:05.5", "00:09.5"), abTimes())
        ab(R.id.loopAWidget, R.id.loopABMinus)
        ab(R.id.loopBWidget, R.id.loopABMinus)
        assertEquals(listOf("00:05.0", "00:09.0"), abTimes())

        // the player's listener reports a time past B: back to A, one repeat less
        for (left in listOf("1", "0")) {
            // 7000 lies inside the 5000..9000 loop. setTime stands in for the player listener,
            // reporting 9100, which is past B.
            seek(7000)
            controls.setTime(9100)
            waitUntil { player.currentPosition == 5000L }
            assertEquals(left, counter())
        }
        assertFalse(bottom.abLoopLayout.isEnabled) // the loop went off at 0
        // With the loop off, a time past B leaves the position alone.
        seek(7000)
        controls.setTime(9100)
        idle()
        assertEquals(7000L, player.currentPosition)

        prefs.loopCounter = 1000
        tap(bottom, R.id.viewRepeatLoop) // on again, with the setting's count
        assertTrue(bottom.abLoopLayout.isEnabled)
        controls.setTime(9100)
        waitUntil { player.currentPosition == 5000L }
        assertEquals("1000", counter()) // above 999 it never counts down

        // Cancel puts A and B back to the start and end of the video.
        tap(bottom.abLoopLayout, R.id.loopABCancel)
        assertEquals(listOf("00:00.0", "00:20.0"), abTimes())
    }

    @Test
    fun loopManagerSavesStepsGoesToAAndDeletes() {
        // Set before open() because the manager's visibility is read when the activity starts.
        prefs.hideABManager = false // hidden unless the settings show it
        open()
        val manager = bottom.layoutABManagerLayout
        assertEquals(View.VISIBLE, manager.visibility)
        // B at the playhead, not past it: the loop is on
        seek(10000); ab(R.id.loopAWidget, R.id.abButton)
        seek(15000); ab(R.id.loopBWidget, R.id.abButton)
        // Save stores the current A–B pair as a loop; after the second save the widgets still show
        // the pair set last.
        tap(manager, R.id.abManagerSave)
        seek(3000); ab(R.id.loopAWidget, R.id.abButton)
        seek(6000); ab(R.id.loopBWidget, R.id.abButton)
        tap(manager, R.id.abManagerSave)
        assertEquals(listOf("00:03.0", "00:06.0"), abTimes())

        // Previous shows the 10–15 s loop and seeks to its A.
        tap(manager, R.id.abManagerPrevious)
        assertEquals(listOf("00:10.0", "00:15.0"), abTimes())
        waitUntil { player.currentPosition == 10000L }
        // With two loops, Next wraps around: from 10–15 it goes to 3–6, and from 3–6 back to
        // 10–15.
        tap(manager, R.id.abManagerNext)
        assertEquals(listOf("00:03.0", "00:06.0"), abTimes())
        waitUntil { player.currentPosition == 3000L }
        tap(manager, R.id.abManagerNext)
        assertEquals(listOf("00:10.0", "00:15.0"), abTimes())
        tap(manager, R.id.abManagerPrevious)
        seek(4500)
        // Go to A seeks back to 3000 from 4500, inside the shown loop.
        tap(manager, R.id.abManagerGoToA)
        waitUntil { player.currentPosition == 3000L }

        // Reopening reads both loops from storage. They are sorted by start because the stored
        // order is not checked.
        val loops = open().loops
        assertEquals(listOf(listOf(3000L, 6000L), listOf(10000L, 15000L)), loops.map { listOf(it.start, it.end) }.sortedBy { it[0] })
        assertEquals(listOf("00:03.0", "00:06.0"), abTimes()) // the first saved loop is shown

        // Delete removes the loop shown (3–6 s) and resets the widgets to the whole video.
        tap(bottom.layoutABManagerLayout, R.id.abManagerDelete)
        assertEquals(listOf("00:00.0", "00:20.0"), abTimes())
        // The delete is stored off the main thread, so the test reopens until only one loop is
        // left; the remaining 10–15 s loop is then shown.
        waitUntil { open().loops.size == 1 }
        assertEquals(listOf("00:10.0", "00:15.0"), abTimes())
    }

    @Test
    fun bookmarksAreAddedShownSteppedAndDeletedForGood() {
        // With this off, tapping a bookmark keeps playback running, as checked below.
        prefs.pauseWhenDragging = false
        open()
        for (ms in listOf(4000L, 12000L)) {
            seek(ms)
            tap(bottom, R.id.addBookmarkBtn)
        }
        // Reads the bookmark times drawn on the slider, sorted, since the drawing order is not
        // checked.
        fun marks() = slider.findViewById<ThumbnailsDrawingView>(R.id.thumnbailsDrawingView).bookmarks.map { it.timeStamp }.sorted()
        assertEquals(listOf(4000L, 12000L), marks())
        val panel = controls.layoutBookmark
        seek(8000)
        tap(bottom, R.id.layoutControlsPlayPause)
        // A down and an up with no move is a tap on the slider at 4000, where a bookmark sits. It
        // opens that bookmark's panel and seeks there; 200 ms of slack covers playback moving on.
        touch(MotionEvent.ACTION_DOWN, 4000)
        touch(MotionEvent.ACTION_UP, 4000)
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals("00:04.0", text(panel, R.id.bookmarkTitle))
        assertEquals(4000.0, player.currentPosition.toDouble(), 200.0)
        assertTrue(player.playWhenReady) // "pause when dragging" is off
        // Pauses again so that Next and Previous land on exact positions.
        tap(bottom, R.id.layoutControlsPlayPause)

        tap(panel, R.id.bookmarkNext)
        assertEquals("00:12.0", text(panel, R.id.bookmarkTitle))
        waitUntil { player.currentPosition == 12000L }
        tap(panel, R.id.bookmarkPrevious)
        assertEquals("00:04.0", text(panel, R.id.bookmarkTitle))
        waitUntil { player.currentPosition == 4000L }

        // Delete hides the panel and takes the mark off the slider right away.
        tap(panel, R.id.bookmarkDeleteBtn)
        assertEquals(View.GONE, panel.visibility)
        assertEquals(listOf(12000L), marks())
        open() // bookmark tasks run in order: the adds and the delete before this load
        // The marks load after open() returns, so the test waits for them before checking.
        waitUntil { marks().isNotEmpty() }
        assertEquals(listOf(12000L), marks()) // stored, and the deleted one gone
    }
}
