/*
 * Wraps one Android MediaPlayer behind the VideoPlayer interface, keeping a shared PlaybackState
 * up to date and reporting changes to an optional PlayerListener. Most calls are handed to a
 * worker thread started in the constructor, so blocking work such as prepare runs off the caller's
 * thread. MediaPlayer callbacks set the duration and playing flag. Once playback starts, a Timer
 * polls the position about 30 times a second, reports it, and seeks back to the current loop's
 * start near the end. destroy releases the player and must be the last call.
 */
package co.obdato.zoomplayerkotlin.player

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.Surface
import co.obdato.zoomplayerkotlin.models.DBThread
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max
import kotlin.math.min

class PlayerMedia(val context: Context,
               override var state: PlaybackState,
               override var listener: PlayerListener?)
    : VideoPlayer {
    /**
     * Started in init before any method can post to it; every postTask call below runs its player
     * work here.
     */
    private val workerThread = DBThread("co.obdato.zoomplayer.videoThread")

    var player: MediaPlayer = MediaPlayer()

    init {
        workerThread.start()
        // Listeners are attached once, to the MediaPlayer created at construction; a MediaPlayer
        // later assigned to the public player field would not have them.
        addListeners()
    }

    override val currentPlayer: MediaPlayer
        get() = player

    var timer: Timer? = null

    override fun init() {}

    private fun addListeners() {
        player.setOnPreparedListener { player ->
            state.duration = player.duration - 200L
            listener?.onDuration(state)
        }

        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        player.setOnErrorListener { player, what, extra ->
            Log.e(TAG, "onError $player, $what $extra")
            state.isPlaying = false
            listener?.onStateChange(state)
            true
        }

        player.setOnCompletionListener {
            state.isPlaying = false
            listener?.onStateChange(state)
        }

        player.setOnVideoSizeChangedListener { _, _, _ ->
        }

        // Every info event rewrites isPlaying: VIDEO_RENDERING_START sets it true and starts the
        // timer; any other code (buffering, metadata) reports whether the player still plays.
        player.setOnInfoListener { _, what, _ ->
            state.isPlaying = what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START || player.isPlaying
            listener?.onStateChange(state)
            if (state.isPlaying) {
                addTimeObserver()
            }
            true
        }
    }

    override fun playNewVideo(uri: Uri, context: Context) {
        workerThread.postTask {
            try {
                player.reset()
                player.setDataSource(context, uri)
                // prepare blocks until the source is ready and fires the prepared listener, which
                // sets the duration before start is called.
                player.prepare()
                player.start()
                player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT)
            } catch (e: IOException) {
                state.isPlaying = false
                listener?.onStateChange(state)
            }
        }
    }

    override fun playNewVideo(source: String) {
        workerThread.postTask {
            try {
                Log.d(TAG, "playNewVideo $source")
                player.reset()
                player.setDataSource(source)
                player.prepare()
                player.start()
                player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT)
            } catch (e: IOException) {
                state.isPlaying = false
                listener?.onStateChange(state)
            }
        }
    }

    override fun changeVideoQuality(source: String) {
    }

    override fun seekTo(millis: Long) {
        workerThread.postTask {
            // The seekTo overload that takes a mode exists from API 26, the first level above
            // N_MR1; older devices use the int overload, which truncates millis to Int.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                player.seekTo(millis, MediaPlayer.SEEK_CLOSEST)
            } else {
                player.seekTo(millis.toInt())
            }
        }
    }

    override fun seekAccuracy(high: Boolean) {}

    override fun toggleMute(): Boolean {
        // Toggles the device-wide music stream rather than this player alone; returns the new
        // muted state, or false when no AudioManager is available.
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        audioManager?.let {
            val mute = it.isStreamMute(AudioManager.STREAM_MUSIC)
            it.setStreamMute(AudioManager.STREAM_MUSIC, !mute)
            return !mute
        }
        return false
    }

    override fun setSpeed(speed: Float) {
        workerThread.postTask {
            val params = PlaybackParams().apply {
                this.speed = speed
            }
            player.playbackParams = params
        }
    }

    override fun togglePlayPause(): Boolean {
        // Read on the calling thread before posting, so the return value is the expected new
        // state: true means playback is being started.
        val shouldPause = player.isPlaying
        workerThread.postTask {
            if (shouldPause) {
                pause()
            } else {
                player.start()
                addTimeObserver()
            }
            state.isPlaying = player.isPlaying
            listener?.onStateChange(state)
        }
        return !shouldPause
    }

    override fun rewind(millis: Long) {
        workerThread.postTask {
            // Clamped at zero: at position 3000 with millis 5000 the target is 0. seekTo posts its
            // own task, so the seek is not done inside this one.
            val time = max(0L, player.currentPosition - millis)
            seekTo(time)
        }
    }

    override fun forward(millis: Long) {
        workerThread.postTask {
            // Capped one second before the player's real duration: with 60000, position 58000 plus
            // 5000 seeks to 59000; from 59500 it stays put rather than going back.
            val time = max(player.currentPosition.toLong(), min(player.duration - 1000L, player.currentPosition + millis))
            seekTo(time)
        }
    }

    override fun pause() {
        workerThread.postTask {
            try {
                if (player.isPlaying) {
                    player.pause()
                }
                state.isPlaying = false
                listener?.onStateChange(state)
                // Stopping the timer halts position reports and loop checks while paused.
                removeTimer()
            } catch (e: Exception) {
                Log.e(TAG, e.message ?: "null")
            }
        }
    }

    override fun destroy() {
        workerThread.postTask {
            pause()
            removeTimer()
            player.stop()
            player.reset()
            // After release this MediaPlayer cannot be used again, so any later call on this
            // instance meets a released player.
            player.release()
            listener = null
            // Nothing is posted to a released player, so its thread ends too.
            workerThread.quitSafely()
        }
    }

    override fun setSurface(surface: Surface) {
        // Called directly rather than posted, so the surface is set at once on the caller's
        // thread.
        player.setSurface(surface)
    }

    private fun removeTimer() {
        timer?.cancel()
        timer = null
    }

    private fun addTimeObserver() {
        // Cancelling any existing timer first keeps a single polling timer, since both the info
        // listener and togglePlayPause call this.
        timer?.cancel()
        timer = null

        timer = Timer().apply {
            // Runs on the Timer's own thread, not workerThread, every 33 ms (about 30 times a
            // second). cancel() does not stop a tick already running, which may then meet the
            // player released by destroy.
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    try {
                        state.position = player.currentPosition.toLong()
                        listener?.onPlaybackTime(state.position)
                        // Near the end, jump back to the start of the current loop
                        if (state.position >= state.duration - 5) {
                            // seekTo is called straight from the timer thread rather than through
                            // workerThread; the IllegalStateException catch covers ticks that find
                            // the player in a state that rejects the call.
                            player.seekTo(state.loopState.currentLoop().start.toInt())
                        }
                    } catch (e: IllegalStateException) {
                        Log.e(TAG, e.message ?: "null")
                    }
                }
            }, 0, 33)
        }

    }



    companion object {
        const val TAG = "PlayerMedia"
    }
}
