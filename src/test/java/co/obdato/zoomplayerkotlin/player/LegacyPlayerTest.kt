package co.obdato.zoomplayerkotlin.player

import android.media.AudioManager
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.models.VideoMetaData
import co.obdato.zoomplayerkotlin.resetDatabase
import co.obdato.zoomplayerkotlin.ui.controls.TimeSliderLayout
import co.obdato.zoomplayerkotlin.ui.playerActivity.legacy.LegacyPlayerActivity
import co.obdato.zoomplayerkotlin.ui.playerActivity.legacy.VideoAspect
import co.obdato.zoomplayerkotlin.ui.playerActivity.local.LocalPlayerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.util.Collections

/** The device's MediaPlayer: ShadowMediaPlayer plus a 320x240 picture and the speed it is given. */
@Implements(MediaPlayer::class)
class DeviceMediaPlayer : ShadowMediaPlayer() {
    var params: PlaybackParams? = null
    @Implementation override fun getVideoWidth() = 320
    @Implementation override fun getVideoHeight() = 240
    @Implementation protected fun setPlaybackParams(p: PlaybackParams) { params = p }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceMediaPlayer::class])
class LegacyPlayerTest {
    @After fun tearDown() = resetDatabase()

    @Test
    fun playsWithAccuracyOffAndHandsBackToTheAccuratePlayer() {
        val path = "/sdcard/Movies/clip.mp4"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(6000, 0))
        ZoomPlayer.preferences.accuracy = false
        val controller = open<LegacyPlayerActivity>(browse(path))
        val a = controller.get()
        val player = a.player!!.currentPlayer as MediaPlayer
        val device = shadowOf(player) as DeviceMediaPlayer
        val slider = a.findViewById<TimeSliderLayout>(R.id.timeSliderLayout)
        val play = a.findViewById<ImageButton>(R.id.layoutControlsPlayPause)
        // PlayerMedia reports the duration less 200 ms
        until { a.findViewById<TextView>(R.id.timeSliderLoopEnd).text == "00:05" }
        // 320x240 on the 320x470 screen: full width, centred
        val view = a.findViewById<View>(R.id.playerView)
        assertEquals(listOf(320, 240, 115), listOf(view.layoutParams.width, view.layoutParams.height, view.y.toInt()))

        device.invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0)
        until { slider.playbackTime > 500 && play.tag == R.drawable.ic_pause }
        play.performClick()
        until { device.state == ShadowMediaPlayer.State.PAUSED && play.tag == R.drawable.ic_play }

        val skips = listOf(R.id.layoutVerticalSkipsRight, R.id.layoutVerticalSkipsLeft).flatMap { id ->
            listOf(R.id.layoutVerticalSkipsTopBtn, R.id.layoutVerticalSkipsBottomBtn).map { a.findViewById<View>(id).findViewById<Button>(it) } }
        val start = player.currentPosition
        // +2 s, +10 s (held 1 s before the end), -2 s, -10 s (held at 0)
        for ((skip, to) in skips.zip(listOf(start + 2000, 5000, 3000, 0))) { skip.performClick(); until { player.currentPosition == to } }

        a.findViewById<View>(R.id.layoutControlsSpeed).performClick(); advance(20)
        a.supportFragmentManager.findFragmentByTag("DialogSpeed")!!.requireView().findViewById<SeekBar>(R.id.speedSeekBar).progress = 150
        until { device.params?.speed == 1.5f }
        val volume = a.findViewById<ImageButton>(R.id.layoutControlsVolume)
        volume.performClick(); advance(20)
        assertTrue(a.getSystemService(AudioManager::class.java).isStreamMute(AudioManager.STREAM_MUSIC))
        assertEquals(R.drawable.ic_round_volume_up_24, volume.tag)
        a.findViewById<View>(R.id.layoutControlsFlip).performClick()
        assertEquals(-1f, view.scaleX)

        play.performClick()
        until { device.state == ShadowMediaPlayer.State.STARTED && slider.playbackTime > 300 }
        controller.pause()
        val saved = browse(path).videoData.lastPlaybackPosition
        assertTrue(saved in 300L..700L)
        ZoomPlayer.preferences.accuracy = true
        controller.resume()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(LocalPlayerActivity::class.java.name, next.component!!.className)
        assertEquals(saved, (next.getSerializableExtra("videoData") as VideoMetaData).videoData.lastPlaybackPosition)
        assertTrue(a.isFinishing)
    }

    /** PlayerMedia as the device's MediaPlayer behaves in a wrong state: a thread's uncaught exception is a crash. */
    @Test
    fun mediaPlayerTakesASecondVideoReportsOneThatFailsAndStopsPollingWhenDestroyed() {
        val crashes = Collections.synchronizedList(mutableListOf<Throwable>())
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            val (a, b, bad) = listOf("a", "b", "bad").map { "/sdcard/Movies/$it.mp4" }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a), ShadowMediaPlayer.MediaInfo(6000, 0))
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(b), ShadowMediaPlayer.MediaInfo(3000, 0))
            ShadowMediaPlayer.addException(DataSource.toDataSource(bad), IOException("unreadable"))
            val heard = Collections.synchronizedList(mutableListOf<String>())
            val app = RuntimeEnvironment.getApplication()
            val media = PlayerMedia(app, PlaybackState.default(), object : PlayerListener {
                override fun onDuration(state: PlaybackState) { heard += "duration ${state.duration}" }
                override fun onPlaybackTime(millis: Long) {}
                override fun onStateChange(state: PlaybackState) { heard += "playing ${state.isPlaying}" }
                override fun onEnd() {}
            })
            val device = shadowOf(media.player).apply { invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE }
            media.playNewVideo(a); until { "duration 5800" in heard && device.state == ShadowMediaPlayer.State.STARTED }
            media.playNewVideo(b); until { "duration 2800" in heard && device.state == ShadowMediaPlayer.State.STARTED }
            media.pause(); until { device.state == ShadowMediaPlayer.State.PAUSED }
            // 2500 of 3000: forward is held 1 s before the end and so stays, then back 700 ms
            media.seekTo(2500); until { media.player.currentPosition == 2500 }
            media.forward(1000); advance(100); media.rewind(700)
            until { media.player.currentPosition == 1800 }

            for (load in listOf({ media.playNewVideo(bad) }, { media.playNewVideo(Uri.parse(bad), app) })) {
                heard.clear(); load(); until { heard.toList() == listOf("playing false") }
            }
            media.playNewVideo(a); until { device.state == ShadowMediaPlayer.State.STARTED }
            device.invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0)
            device.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0)
            assertTrue(media.state.isPlaying)
            media.destroy(); until { device.state == ShadowMediaPlayer.State.END }
            Thread.sleep(200)
            assertEquals(listOf<Throwable>(), crashes.toList())
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    /** Wider-than-tall videos fill the screen's width, others its height; the rest is split evenly. */
    @Test
    fun videoAspectFillsTheWidthOnlyForLandscapeVideos() {
        fun fit(w: Int, h: Int, sw: Int, sh: Int) = VideoAspect.adjustToTexture(VideoAspect(w, h), sw, sh)
            .run { listOf(textWidth, textHeight, offsetX, offsetY) }
        assertEquals(listOf(1080, 607, 0, 656), fit(1920, 1080, 1080, 1920))
        assertEquals(listOf(607, 1080, 656, 0), fit(1080, 1920, 1920, 1080))
        assertEquals(listOf(1080, 1080, 420, 0), fit(500, 500, 1920, 1080))
        assertEquals(listOf(1920, 1440, 0, -180), fit(640, 480, 1920, 1080))
    }
}
