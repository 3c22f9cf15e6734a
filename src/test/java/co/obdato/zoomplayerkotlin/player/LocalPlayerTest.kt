package co.obdato.zoomplayerkotlin.player

import co.obdato.zoomplayerkotlin.makeVideo
import android.media.MediaMetadataRetriever
import android.net.Uri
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
import co.obdato.zoomplayerkotlin.ui.controls.TimeSliderLayout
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** The accurate player (ExoPlayer) on a real 6 s video made with ffmpeg. */
@RunWith(RobolectricTestRunner::class)
class LocalPlayerTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var path: String

    @Before fun video() {
        path = makeVideo(tmp.root, "clip.mp4", 6).path
        // the device's metadata retriever reads the file's duration
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(java.io.File(path))),
            MediaMetadataRetriever.METADATA_KEY_DURATION, "6000")
    }

    @After fun tearDown() = resetDatabase()

    private fun exo(activity: LocalPlayerActivity) =
        LocalPlayerActivity::class.java.getDeclaredField("player").apply { isAccessible = true }
            .let { (it.get(activity) as PlayerExo).currentPlayer as ExoPlayer }

    @Test
    fun playsFromTheBrowserWithItsControlsAndResumesWhereLeft() {
        ZoomPlayer.preferences.autoHideTime = 300
        val controller = open<LocalPlayerActivity>(browse(path))
        val a = controller.get()
        val player = exo(a)
        val slider = a.findViewById<TimeSliderLayout>(R.id.timeSliderLayout)
        val play = a.findViewById<ImageButton>(R.id.layoutControlsPlayPause)
        until { a.findViewById<TextView>(R.id.timeSliderLoopEnd).text == "00:06" }
        until { slider.playbackTime > 500 && play.tag == R.drawable.ic_pause }

        play.performClick()
        assertEquals("play_btn", FirebaseAnalytics.instance.events.last().first)
        until { !player.playWhenReady && play.tag == R.drawable.ic_play }
        play.performClick(); until { player.playWhenReady && play.tag == R.drawable.ic_pause }
        play.performClick()

        val (left, right) = listOf(R.id.layoutVerticalSkipsLeft, R.id.layoutVerticalSkipsRight).map { a.findViewById<View>(it) }
        val skips = listOf(right, left).flatMap { v -> listOf(R.id.layoutVerticalSkipsTopBtn, R.id.layoutVerticalSkipsBottomBtn).map { v.findViewById<Button>(it) } }
        assertEquals(listOf("2 s>>", "10 s>>", "<< 2 s", "<< 10 s"), skips.map { it.text.toString() })
        val start = player.currentPosition
        // +2 s, +10 s (held 2 s before the end), -2 s, -10 s (held at 0), +2 s
        assertEquals(listOf(start + 2000, 4000L, 2000L, 0L, 2000L),
            (skips + skips[0]).map { it.performClick(); advance(20); player.currentPosition })
        // within 2 s of the end +2 s keeps the place
        player.seekTo(4500); skips[0].performClick(); advance(20)
        assertEquals(4500L, player.currentPosition)
        player.seekTo(2000)

        a.findViewById<View>(R.id.layoutControlsSpeed).performClick(); advance(20)
        a.supportFragmentManager.findFragmentByTag("DialogSpeed")!!.requireView().findViewById<SeekBar>(R.id.speedSeekBar).progress = 150
        assertEquals(1.5f, player.playbackParameters.speed)

        val volume = a.findViewById<ImageButton>(R.id.layoutControlsVolume)
        volume.performClick(); advance(20)
        assertEquals(0f, player.volume)
        assertEquals(R.drawable.ic_round_volume_up_24, volume.tag)

        val view = a.findViewById<View>(R.id.playerView)
        a.findViewById<View>(R.id.layoutControlsFlip).performClick()
        assertEquals(-1f, view.scaleX)
        pinch(a.findViewById(R.id.touchView))
        assertTrue(view.scaleY > 1.5f && view.scaleX == -view.scaleY)

        val bars = listOf(R.id.topControls, R.id.layoutBottomControls).map { a.findViewById<View>(it) }
        // hidden 300 ms (the auto-hide setting) after the last touch, back on the next
        advance(10); Thread.sleep(1000); advance(10)
        assertTrue(bars.all { it.visibility == View.GONE })
        a.findViewById<View>(R.id.touchView).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 10f, 10f, 0))
        until { bars.all { it.visibility == View.VISIBLE } }

        until { slider.playbackTime == 2000L }
        controller.pause().stop().destroy()
        // the position timer stopped with the player
        assertNull((LocalPlayerActivity::class.java.getDeclaredField("player").apply { isAccessible = true }.get(a) as PlayerExo).timer)
        until { browse(path).videoData.lastPlaybackPosition == 2000L }
        val again = open<LocalPlayerActivity>(browse(path)).get()
        assertTrue(exo(again).currentPosition in 2000L..2100L)
        until { exo(again).currentPosition > 2300 }
    }

    /** checkIntents seeks to 0, onDuration then seeks to the saved 5960 and the end-of-video check loops to 0. */
    @Test
    fun aPositionSavedWithin50msOfTheEndStartsOverFrom0() {
        val player = exo(open<LocalPlayerActivity>(VideoMetaData(VideoData(path).apply { lastPlaybackPosition = 5960 })).get())
        until { player.isPlaying && player.currentPosition in 1L..500L }
    }
}
