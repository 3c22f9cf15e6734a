/*
 * Drives the local accurate-player screen under Robolectric against a generated 6-second clip,
 * checking its controls, gestures, auto-hide, saved position and the hand-over to the legacy
 * screen. Before each test, video() makes the clip in a fresh temporary folder and tells the
 * shadow metadata retriever its duration is 6000 ms. After each test, tearDown resets the
 * database. The private helpers read the activity's player by reflection and unwrap its ExoPlayer.
 * touch() sends one-finger gestures on a clock kept between calls, and the shared open, browse,
 * until, advance and pinch helpers do the rest.
 */
package co.obdato.zoomplayerkotlin.player

import co.obdato.zoomplayerkotlin.makeVideo
import android.Manifest
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.models.VideoData
import co.obdato.zoomplayerkotlin.models.VideoMetaData
import co.obdato.zoomplayerkotlin.resetDatabase
import co.obdato.zoomplayerkotlin.supporting.PermissionsManager
import co.obdato.zoomplayerkotlin.ui.controls.TimeSliderLayout
import co.obdato.zoomplayerkotlin.ui.playerActivity.PlayerListenerFactory
import co.obdato.zoomplayerkotlin.ui.playerActivity.controls.LayoutControls
import co.obdato.zoomplayerkotlin.ui.playerActivity.legacy.LegacyPlayerActivity
import co.obdato.zoomplayerkotlin.ui.playerActivity.legacy.PlayerTextureView
import co.obdato.zoomplayerkotlin.ui.playerActivity.local.LocalPlayerActivity
import com.google.android.exoplayer2.ExoPlayer
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** The accurate player (ExoPlayer) on a real 6 s video made with ffmpeg. */
@RunWith(RobolectricTestRunner::class)
class LocalPlayerTest {
    /**
     * Gives each test a new folder, so the clip's path differs from test to test.
     */
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var path: String

    @Before fun video() {
        // The 6 s here and the 6000 ms given to the retriever must agree, because the tests expect
        // an "00:06" loop end and skip limits measured from 6000.
        path = makeVideo(tmp.root, "clip.mp4", 6).path
        // the device's metadata retriever reads the file's duration
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(java.io.File(path))),
            MediaMetadataRetriever.METADATA_KEY_DURATION, "6000")
    }

    /**
     * Runs resetDatabase after every test, since the first test stores a playback position for the
     * clip.
     */
    @After fun tearDown() = resetDatabase()

    /**
     * The player field is private, so it is read by reflection; the cast fails if the field holds
     * anything but a PlayerExo.
     */
    private fun playerOf(activity: LocalPlayerActivity) =
        LocalPlayerActivity::class.java.getDeclaredField("player").apply { isAccessible = true }.get(activity) as PlayerExo
    /**
     * currentPlayer is null once the player has been handed over, as the last test step checks, so
     * this helper only works while a player is live.
     */
    private fun exo(activity: LocalPlayerActivity) = playerOf(activity).currentPlayer as ExoPlayer

    /**
     * Event time kept across touch() calls, so each new gesture starts after the last one's up
     * event.
     */
    private var t = 0L
    /** One finger, 50 ms an event: down at 300, then each x in turn, then up. */
    private fun touch(view: View, vararg xs: Float) {
        // Taking the later of the kept time and uptime means events never go back in time, even
        // when the looper clock has not moved since the last gesture.
        t = maxOf(t, android.os.SystemClock.uptimeMillis())
        fun event(action: Int, x: Float) = view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 500f, 0)).also { t += 50 }
        event(MotionEvent.ACTION_DOWN, 300f)
        xs.forEach { event(MotionEvent.ACTION_MOVE, it) }
        // With no moves the up lands at 300, which makes a tap. touch(v, 330f, 360f) gives down
        // 300 at t, moves at t+50 and t+100, and up 360 at t+150: a 60 px drag.
        event(MotionEvent.ACTION_UP, xs.lastOrNull() ?: 300f)
    }

    @Test
    fun playsFromTheBrowserWithItsControlsAndResumesWhereLeft() {
        // At 300 ms the bars hide well within the one-second waits further down.
        ZoomPlayer.preferences.autoHideTime = 300
        val controller = open<LocalPlayerActivity>(browse(path))
        val a = controller.get()
        val player = exo(a)
        val slider = a.findViewById<TimeSliderLayout>(R.id.timeSliderLayout)
        val play = a.findViewById<ImageButton>(R.id.layoutControlsPlayPause)
        until { a.findViewById<TextView>(R.id.timeSliderLoopEnd).text == "00:06" }
        // The tag holds the drawable id that the play button shows, so it can be compared with
        // R.drawable values.
        until { slider.playbackTime > 500 && play.tag == R.drawable.ic_pause }

        play.performClick()
        assertEquals("play_btn", FirebaseAnalytics.instance.events.last().first)
        until { !player.playWhenReady && play.tag == R.drawable.ic_play }
        // The second click leaves the player paused, so positions stay put through the skip
        // checks.
        play.performClick(); until { player.playWhenReady && play.tag == R.drawable.ic_pause }
        play.performClick()

        val (left, right) = listOf(R.id.layoutVerticalSkipsLeft, R.id.layoutVerticalSkipsRight).map { a.findViewById<View>(it) }
        // The order is right top, right bottom, left top, left bottom, so skips[0] is +2 s, [1] is
        // +10 s, [2] is -2 s and [3] is -10 s.
        val skips = listOf(right, left).flatMap { v -> listOf(R.id.layoutVerticalSkipsTopBtn, R.id.layoutVerticalSkipsBottomBtn).map { v.findViewById<Button>(it) } }
        assertEquals(listOf("2 s>>", "10 s>>", "<< 2 s", "<< 10 s"), skips.map { it.text.toString() })
        // If start is 600, the steps go 2600, then 4000 instead of 12600, then 2000, then 0
        // instead of -8000, then 2000.
        val start = player.currentPosition
        // +2 s, +10 s (held 2 s before the end), -2 s, -10 s (held at 0), +2 s
        assertEquals(listOf(start + 2000, 4000L, 2000L, 0L, 2000L),
            (skips + skips[0]).map { it.performClick(); advance(20); player.currentPosition })
        // within 2 s of the end +2 s keeps the place
        player.seekTo(4500); skips[0].performClick(); advance(20)
        // The position stays at 4500 and is not pulled back to the 4000 where the +10 s skip
        // stopped.
        assertEquals(4500L, player.currentPosition)
        // Leaves 2000 as the position that the save-and-reopen check expects further down.
        player.seekTo(2000)

        a.findViewById<View>(R.id.layoutControlsSpeed).performClick(); advance(20)
        // Progress 150 gives speed 1.5, so the bar counts in hundredths.
        a.supportFragmentManager.findFragmentByTag("DialogSpeed")!!.requireView().findViewById<SeekBar>(R.id.speedSeekBar).progress = 150
        assertEquals(1.5f, player.playbackParameters.speed)

        val volume = a.findViewById<ImageButton>(R.id.layoutControlsVolume)
        volume.performClick(); advance(20)
        assertEquals(0f, player.volume)
        // When muted, the button's tag is the volume-up icon.
        assertEquals(R.drawable.ic_round_volume_up_24, volume.tag)

        val view = a.findViewById<View>(R.id.playerView)
        a.findViewById<View>(R.id.layoutControlsFlip).performClick()
        // The mirror is a negative scaleX.
        assertEquals(-1f, view.scaleX)
        val touchView = a.findViewById<View>(R.id.touchView)
        pinch(touchView)
        // The pinch spreads the fingers from 200 px apart to 600 px apart. The zoom passes 1.5
        // while scaleX keeps the mirror's sign.
        assertTrue(view.scaleY > 1.5f && view.scaleX == -view.scaleY)
        // flipped and zoomed, a drag pans it; a second flip undoes the mirror
        val x = view.x
        touch(touchView, 330f, 360f)
        // The drag moves the view by exactly 60 px, unmirrored, even though the view is flipped.
        assertEquals(x + 60f, view.x)
        a.findViewById<View>(R.id.layoutControlsFlip).performClick()
        assertEquals(view.scaleY, view.scaleX)
        // a double tap resets the zoom, and the next pinch starts again from 1
        val zoom = view.scaleY
        // Two bare taps 50 ms apart make the double tap.
        touch(touchView); touch(touchView)
        assertEquals(1f, view.scaleY)
        pinch(touchView)
        // The same pinch gives the same zoom, so a pinch after the reset scales from 1 and not
        // from the old zoom.
        assertEquals(zoom, view.scaleY)

        val bars = listOf(R.id.topControls, R.id.layoutBottomControls).map { a.findViewById<View>(it) }
        // hidden 300 ms (the auto-hide setting) after the last touch, back on the next
        advance(10); Thread.sleep(1000); advance(10)
        // The looper is advanced on each side of a real one-second sleep, so the 300 ms countdown
        // has both looper time and wall time to pass.
        assertTrue(bars.all { it.visibility == View.GONE })
        // Action 0 is ACTION_DOWN; a plain touch at (10, 10) brings the bars back.
        a.findViewById<View>(R.id.touchView).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 10f, 10f, 0))
        until { bars.all { it.visibility == View.VISIBLE } }
        // at the end of the video they stay: the countdown still pending is dropped
        val state = playerOf(a).state
        // Setting the position to the duration puts the controls at the end of the video.
        a.findViewById<LayoutControls>(R.id.layoutControls).setState(state.copy(position = state.duration))
        advance(10); Thread.sleep(1000); advance(10)
        assertTrue(bars.all { it.visibility == View.VISIBLE })

        until { slider.playbackTime == 2000L }
        // Tearing the activity down is what stores the position that the next lines wait for.
        controller.pause().stop().destroy()
        // the position timer stopped with the player
        assertNull(playerOf(a).timer)
        until { browse(path).videoData.lastPlaybackPosition == 2000L }
        val reopened = open<LocalPlayerActivity>(browse(path))
        val again = reopened.get()
        // The reopened player starts within 100 ms of the stored 2000, and the next line checks
        // that it plays on from there.
        assertTrue(exo(again).currentPosition in 2000L..2100L)
        until { exo(again).currentPosition > 2300 }

        // accuracy switched off in the settings: back from them it hands over and plays nothing
        ZoomPlayer.preferences.accuracy = false
        // Leaving and coming back makes the activity read the accuracy setting again.
        reopened.pause().stop().restart().resume()
        assertEquals(LegacyPlayerActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
        assertNull(playerOf(again).currentPlayer)
    }

    /** Before read permission is granted the screen has its controls but no player. */
    @Test
    fun withoutReadPermissionTheListenerFactoryFeedsTheControlsAndADenialIsExplained() {
        // Built directly instead of through open(), so READ_EXTERNAL_STORAGE is not granted.
        val a = Robolectric.buildActivity(LocalPlayerActivity::class.java).setup().get()
        // A separate PlayerExo is wired to the screen's controls by PlayerListenerFactory; init
        // must run before playNewVideo.
        val p = PlayerExo(a, PlaybackState.default())
        PlayerListenerFactory.listener(a.findViewById(R.id.layoutControls), path, p, null, PlayerTextureView(a, Robolectric.buildAttributeSet().build()))
        p.init(); p.playNewVideo(path)
        // The loop-end label reaching 00:06 shows that the listener passed the duration to the
        // controls.
        until { a.findViewById<TextView>(R.id.timeSliderLoopEnd).text == "00:06" }
        p.destroy()

        // denied: the screen closes and the toast saying why outlives it
        a.onRequestPermissionsResult(PermissionsManager.READ_PERMISSION_REQUEST, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(a.isFinishing)
        assertEquals("Need read permissions to acces local videos!", ShadowToast.getTextOfLatestToast())
    }

    /** checkIntents seeks to 0, onDuration then seeks to the saved 5960 and the end-of-video check loops to 0. */
    @Test
    fun aPositionSavedWithin50msOfTheEndStartsOverFrom0() {
        // 5960 is 40 ms before the 6000 ms end.
        val player = exo(open<LocalPlayerActivity>(VideoMetaData(VideoData(path).apply { lastPlaybackPosition = 5960 })).get())
        // Playing at a position between 1 and 500 ms shows the player started over instead of
        // stopping at the end.
        until { player.isPlaying && player.currentPosition in 1L..500L }
    }
}
