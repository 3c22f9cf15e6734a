/*
 * Robolectric tests of LegacyPlayerActivity and PlayerMedia on top of ShadowMediaPlayer.
 * DeviceMediaPlayer extends that shadow with a fixed 320x240 video size and records the surface
 * and playback params it is given, so the tests can check layout, surface release and speed. The
 * first test drives one activity through layout, skips, speed, mute, flip, pan and saving the
 * position, then turns accuracy on so that resuming hands off to LocalPlayerActivity. Another test
 * runs PlayerMedia directly, collecting uncaught thread exceptions as crashes. The remaining tests
 * cover an AVI waiting for read permission, and VideoAspect's fit arithmetic.
 */
package co.obdato.zoomplayerkotlin.player

import android.Manifest
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.models.VideoMetaData
import co.obdato.zoomplayerkotlin.resetDatabase
import co.obdato.zoomplayerkotlin.supporting.PermissionsManager
import co.obdato.zoomplayerkotlin.ui.controls.TimeSliderLayout
import co.obdato.zoomplayerkotlin.ui.playerActivity.legacy.LegacyPlayerActivity
import co.obdato.zoomplayerkotlin.ui.playerActivity.legacy.VideoAspect
import co.obdato.zoomplayerkotlin.ui.playerActivity.local.LocalPlayerActivity
import co.obdato.zoomplayerkotlin.ui.startActivity.StartActivity
import co.obdato.zoomplayerkotlin.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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

/** The device's MediaPlayer: ShadowMediaPlayer plus a 320x240 picture and the speed and surface it is given. */
@Implements(MediaPlayer::class)
class DeviceMediaPlayer : ShadowMediaPlayer() {
    var params: PlaybackParams? = null
    var shown: Surface? = null
    /**
     * Records the surface instead of passing it on, so a test can check whether it is still valid.
     */
    @Implementation protected fun setSurface(s: Surface?) { shown = s }
    /**
     * This fixed size drives the layout checks: 320x240 is placed on the screen.
     */
    @Implementation override fun getVideoWidth() = 320
    @Implementation override fun getVideoHeight() = 240
    /**
     * Records the params, so the speed dialog's effect can be read back.
     */
    @Implementation protected fun setPlaybackParams(p: PlaybackParams) { params = p }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceMediaPlayer::class])
class LegacyPlayerTest {
    @After fun tearDown() = resetDatabase()

    @Test
    fun playsWithAccuracyOffAndHandsBackToTheAccuratePlayer() {
        val path = "/sdcard/Movies/clip.mp4"
        // MediaInfo(6000, 0) gives a 6000 ms video that prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(6000, 0))
        // With accuracy off, this video stays in the legacy player.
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
        // The 240-high picture on a 470-high screen leaves (470 − 240) / 2 = 115 above it.
        assertEquals(listOf(320, 240, 115), listOf(view.layoutParams.width, view.layoutParams.height, view.y.toInt()))
        // The texture goes away in the background: the view releases it, the activity its Surface
        val textures = (view as TextureView).surfaceTextureListener!!
        val texture = SurfaceTexture(0)
        textures.onSurfaceTextureAvailable(texture, 320, 240)
        val surface = device.shown!!
        // Returning true from this Android callback means the view releases the SurfaceTexture
        // itself.
        assertTrue(textures.onSurfaceTextureDestroyed(texture))
        assertFalse(surface.isValid)

        // Reports the first rendered frame. After that, the slider time moves past 500 and the
        // button's tag becomes the pause icon.
        device.invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0)
        until { slider.playbackTime > 500 && play.tag == R.drawable.ic_pause }
        play.performClick()
        until { device.state == ShadowMediaPlayer.State.PAUSED && play.tag == R.drawable.ic_play }

        // The buttons come in order: right top, right bottom, left top, left bottom; the targets
        // below are zipped in that same order.
        val skips = listOf(R.id.layoutVerticalSkipsRight, R.id.layoutVerticalSkipsLeft).flatMap { id ->
            listOf(R.id.layoutVerticalSkipsTopBtn, R.id.layoutVerticalSkipsBottomBtn).map { a.findViewById<View>(id).findViewById<Button>(it) } }
        val start = player.currentPosition
        // +2 s, +10 s (held 1 s before the end), -2 s, -10 s (held at 0)
        for ((skip, to) in skips.zip(listOf(start + 2000, 5000, 3000, 0))) { skip.performClick(); until { player.currentPosition == to } }

        // Progress 150 on the speed dialog's seek bar becomes a speed of 1.5.
        a.findViewById<View>(R.id.layoutControlsSpeed).performClick(); advance(20)
        a.supportFragmentManager.findFragmentByTag("DialogSpeed")!!.requireView().findViewById<SeekBar>(R.id.speedSeekBar).progress = 150
        until { device.params?.speed == 1.5f }
        val volume = a.findViewById<ImageButton>(R.id.layoutControlsVolume)
        // Tapping volume mutes the music stream; the button's tag then holds the volume-up icon.
        volume.performClick(); advance(20)
        assertTrue(a.getSystemService(AudioManager::class.java).isStreamMute(AudioManager.STREAM_MUSIC))
        assertEquals(R.drawable.ic_round_volume_up_24, volume.tag)
        a.findViewById<View>(R.id.layoutControlsFlip).performClick()
        assertEquals(-1f, view.scaleX)
        // Zoomed in while mirrored, a drag pans; a second flip un-mirrors
        val touch = a.findViewById<View>(R.id.touchView)
        pinch(touch)
        val x = view.x
        // Moving 30 px to the right pans the view 30 px to the right, even though it is mirrored.
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 130f, MotionEvent.ACTION_UP to 130f))
            touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, 100f, 0))
        assertEquals(x + 30f, view.x)
        a.findViewById<View>(R.id.layoutControlsFlip).performClick()
        // The second flip makes scaleX positive again and keeps the pinch zoom: both scales match
        // and are above 1.5.
        assertTrue(view.scaleY > 1.5f && view.scaleX == view.scaleY)

        play.performClick()
        // From 0 again: the slider still shows the time before the skips until the timer reports
        until { device.state == ShadowMediaPlayer.State.STARTED && slider.playbackTime in 301..player.currentPosition }
        // Pausing writes the playback position through the repository.
        controller.pause()
        // The repository writes on its own thread
        var saved = 0L
        waitUntil { saved = browse(path).videoData.lastPlaybackPosition; saved != 0L }
        // The position saved lies between 300 and 700 ms.
        assertTrue(saved in 300L..700L)
        // Turning accuracy on before resuming makes the activity start LocalPlayerActivity with
        // the saved position and finish itself.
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
        // Every thread's uncaught exception goes into this list; the original handler is restored
        // in finally.
        val crashes = Collections.synchronizedList(mutableListOf<Throwable>())
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            // PlayerMedia's thread is found by name, so the count shows when that thread has ended
            // after destroy.
            val videoThreads = { Thread.getAllStackTraces().keys.count { it.name == "co.obdato.zoomplayer.videoThread" } }
            val threadsBefore = videoThreads()
            val (a, b, bad) = listOf("a", "b", "bad").map { "/sdcard/Movies/$it.mp4" }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a), ShadowMediaPlayer.MediaInfo(6000, 0))
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(b), ShadowMediaPlayer.MediaInfo(3000, 0))
            // Opening this path makes the shadow throw IOException.
            ShadowMediaPlayer.addException(DataSource.toDataSource(bad), IOException("unreadable"))
            val heard = Collections.synchronizedList(mutableListOf<String>())
            val app = RuntimeEnvironment.getApplication()
            val media = PlayerMedia(app, PlaybackState.default(), object : PlayerListener {
                override fun onDuration(state: PlaybackState) { heard += "duration ${state.duration}" }
                override fun onPlaybackTime(millis: Long) {}
                override fun onStateChange(state: PlaybackState) { heard += "playing ${state.isPlaying}" }
                override fun onEnd() {}
            })
            // EMULATE makes calls in the wrong state behave as on a device instead of failing the
            // test.
            val device = shadowOf(media.player).apply { invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE }
            // Reported durations are 200 ms short: 6000 becomes 5800 and 3000 becomes 2800.
            media.playNewVideo(a); until { "duration 5800" in heard && device.state == ShadowMediaPlayer.State.STARTED }
            media.playNewVideo(b); until { "duration 2800" in heard && device.state == ShadowMediaPlayer.State.STARTED }
            media.pause(); until { device.state == ShadowMediaPlayer.State.PAUSED }
            // 2500 of 3000: forward is held 1 s before the end and so stays, then back 700 ms
            media.seekTo(2500); until { media.player.currentPosition == 2500 }
            media.forward(1000); advance(100); media.rewind(700)
            until { media.player.currentPosition == 1800 }

            // A failing video, whether opened by path or by Uri, reports only that playback
            // stopped and no duration.
            for (load in listOf({ media.playNewVideo(bad) }, { media.playNewVideo(Uri.parse(bad), app) })) {
                heard.clear(); load(); until { heard.toList() == listOf("playing false") }
            }
            media.playNewVideo(a); until { device.state == ShadowMediaPlayer.State.STARTED }
            device.invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0)
            device.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0)
            // A buffering notice after rendering has started does not clear isPlaying.
            assertTrue(media.state.isPlaying)
            media.destroy(); until { device.state == ShadowMediaPlayer.State.END }
            until { videoThreads() == threadsBefore }
            // Gives any late work from the ended thread time to fail before crashes are checked.
            Thread.sleep(200)
            assertEquals(listOf<Throwable>(), crashes.toList())
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    /** An AVI, which stays here with accuracy on, opened from the view-action screen before read access is granted. */
    @Test
    fun anAviWaitsForReadAccessAndClosesBackToTheViewActionScreenReleasingItsPlayer() {
        val path = "/sdcard/Movies/old.avi"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(6000, 0))
        // Even with accuracy on, an AVI is played here.
        ZoomPlayer.preferences.accuracy = true
        // A StartActivity host launches the player through startWithVideoMetaData; the intent it
        // fires is then used to build the player activity.
        val host = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        LegacyPlayerActivity.startWithVideoMetaData(host, browse(path), "ActionViewActivity")
        val controller = Robolectric.buildActivity(LegacyPlayerActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val a = controller.get()
        // Read access is asked for; the activity waits for the answer
        assertTrue(shadowOf(a).nextStartedActivity.action!!.endsWith("REQUEST_PERMISSIONS"))
        assertFalse(a.isFinishing)
        shadowOf(a).clearNextStartedActivities()
        shadowOf(a.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // A grant result of 0 is PERMISSION_GRANTED; loading then continues and the end label
        // reaches 00:05.
        a.onRequestPermissionsResult(PermissionsManager.READ_PERMISSION_REQUEST, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(0))
        until { a.findViewById<TextView>(R.id.timeSliderLoopEnd).text == "00:05" }
        // Pause and resume with accuracy on do not hand this AVI off to another player.
        controller.pause().resume()
        assertFalse(a.isFinishing)

        // When the activity is not the task root, closing only finishes it and starts nothing
        // else.
        shadowOf(a).setIsTaskRoot(false)
        a.findViewById<View>(R.id.topLayoutLocal).performClick()
        assertTrue(a.isFinishing)
        assertNull(shadowOf(a).nextStartedActivity)
        val device = shadowOf(a.player!!.currentPlayer as MediaPlayer) as DeviceMediaPlayer
        // Destroying the activity releases its MediaPlayer, which reaches END.
        controller.pause().stop().destroy()
        until { device.state == ShadowMediaPlayer.State.END }
    }

    /** Videos relatively wider than the screen fill its width, others its height; the rest is split evenly. */
    @Test
    fun videoAspectFitsTheWholePictureOnTheScreen() {
        // Returns the texture width, texture height, x offset and y offset.
        fun fit(w: Int, h: Int, sw: Int, sh: Int) = VideoAspect.adjustToTexture(VideoAspect(w, h), sw, sh)
            .run { listOf(textureWidth, textureHeight, offsetX, offsetY) }
        // 1080 × 1080 / 1920 = 607.5 is cut to 607, and (1920 − 607) / 2 gives a y offset of 656.
        assertEquals(listOf(1080, 607, 0, 656), fit(1920, 1080, 1080, 1920))
        assertEquals(listOf(607, 1080, 656, 0), fit(1080, 1920, 1920, 1080))
        // A square on a wide screen fills the 1080 height, leaving (1920 − 1080) / 2 = 420 on each
        // side.
        assertEquals(listOf(1080, 1080, 420, 0), fit(500, 500, 1920, 1080))
        // 640x480 scaled to the 1080 height is 1440 wide, with (1920 − 1440) / 2 = 240 on each
        // side.
        assertEquals(listOf(1440, 1080, 240, 0), fit(640, 480, 1920, 1080))
        assertEquals(listOf(1080, 1080, 0, 420), fit(500, 500, 1080, 1920))
    }
}
