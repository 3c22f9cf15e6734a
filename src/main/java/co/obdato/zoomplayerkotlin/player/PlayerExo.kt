/*
 * Wraps an ExoPlayer behind VideoPlayer, writing position, duration and the play flag into the
 * shared PlaybackState and reporting them to the listener. Calls go through the nullable player,
 * so they do nothing before init or after destroy. playNewVideo attaches the listener and prepares
 * a progressive source. Each time playback becomes ready, the listener starts a 25 ms timer. The
 * timer's task posts to the main thread, updates the position and seeks back to the current loop's
 * start near the end.
 */
package co.obdato.zoomplayerkotlin.player

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max
import kotlin.math.min

class PlayerExo(val context : Context, override var state: PlaybackState, override var listener: PlayerListener? = null) : VideoPlayer {
    /**
     * EXACT lands on the requested frame, while CLOSEST_SYNC jumps to the nearest sync frame,
     * which is quicker but less precise.
     */
    override fun seekAccuracy(high: Boolean) {
        player?.setSeekParameters(if (high) SeekParameters.EXACT else SeekParameters.CLOSEST_SYNC)
    }



    override val currentPlayer: Any?
        get() = player
    /**
     * Null until init and again after destroy.
     */
    var player: ExoPlayer? = null
    var timer: Timer? = null
    /**
     * Set by playNewVideo so that the first ready event also reports the duration.
     */
    var newVideo = true


    /**
     * Builds the player only once; repeated calls keep the existing instance.
     */
    override fun init() {
        if (player == null) {
            val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
            val trackSelectionFactory = AdaptiveTrackSelection.Factory()
            val trackSelector = DefaultTrackSelector(context, trackSelectionFactory)
            player = ExoPlayer.Builder(context).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build()
        }

    }
    /**
     * Clamped at zero, e.g. position 3000 and rewind 5000 seek to 0.
     */
    override fun rewind(millis: Long) {
        player?.let { seekTo(max(0, it.currentPosition - millis)) }
    }

    override fun forward(millis: Long) {
        // Stops 2000 ms before the end, e.g. duration 60000, position 57000, forward 5000 seeks to
        // 58000; from 59000 it stays at 59000 rather than going back.
        player?.let { seekTo(max(it.currentPosition, min(it.duration - 2000, it.currentPosition + millis))) }
    }

    private var retryCounter = 3

    private var source = ""
    override fun playNewVideo(source: String) {
        retryCounter = 3

        player?.addListener(exoPlayerListener)

        state.path = source
        val mediaSource = parseLink(source,  ZoomPlayer.instance.applicationContext)
        this.source = source

        // Playback starts when the player becomes ready, which then starts the position timer.
        player?.prepare(mediaSource)
        newVideo = true
        player?.playWhenReady = true
    }

    /**
     * Swaps the source while keeping the position. The timer stops here and restarts on the next
     * ready event, which reports only a state change because newVideo stays false.
     */
    override fun changeVideoQuality(source: String) {
        removeTimer()
        val mediaSource = parseLink(source,  ZoomPlayer.instance.applicationContext)

        player?.prepare(mediaSource, false, true)
        player?.playWhenReady = true
    }

    override fun seekTo(millis: Long) {
        player?.seekTo(millis)
    }

    override fun setSpeed(speed: Float) {
        // A pitch of 1.0 keeps the original pitch; otherwise pitch follows speed, e.g. 0.5 also
        // halves the pitch.
        player?.playbackParameters = PlaybackParameters(speed, if (state.keepPitch) 1.0f else speed)
        state.speed = speed
    }

    /**
     * Returns the new play flag, or false when there is no player.
     */
    override fun togglePlayPause(): Boolean {
        player?.let { it.playWhenReady = !it.playWhenReady }
        return player?.playWhenReady ?: false
    }

    /**
     * Swaps the current volume with currentVolume, e.g. 0.7 mutes to 0 and stores 0.7, and the
     * next call restores 0.7. Returns true when now muted, and false when there is no player or
     * audio component.
     */
    override fun toggleMute(): Boolean {
        player?.let {
            it.audioComponent?.let {
                val volume = it.volume
                it.volume = if (volume > 0) 0f else currentVolume
                currentVolume = volume
                return it.volume == 0f
            }
        }
        return false
    }

    override fun destroy() {
        removeTimer()
        player?.release()
        player = null
    }

    override fun pause() {
        player?.playWhenReady = false
    }
    var currentVolume = 1.0f

    /**
     * Timer tasks run on a background thread, so their work is posted through this main-thread
     * handler.
     */
    val handler: Handler = Handler(Looper.getMainLooper())

    private fun removeTimer() {
        timer?.cancel()
        timer = null
    }

    /**
     * Cancels any earlier timer first, so repeated ready events leave only one timer running,
     * firing immediately and then every 25 ms.
     */
    private fun addTimeObserver() {
        Log.d(TAG, "addTimeObserver")
        timer?.cancel()
        timer = null
        timer = Timer()
        timer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // Captured locally so the posted block uses the player that passed the null check.
                val currentPlayer = player
                if (currentPlayer != null) {
                    // this runs the method on the UI thread
                    handler.post {
                        state.position = currentPlayer.currentPosition
                        listener?.onPlaybackTime(state.position)
                        // Fires within 5 ms of the end, e.g. duration 60000 and position 59996
                        // trigger a seek to the loop start.
                        if (state.position >= state.duration - 5) {
                            // we have a loop end
                            player?.seekTo(state.loopState.currentLoop().start)
                        }
                    }
                }
            }
        }, 0, 25)
    }


    /**
     * Only the state-change callback does work; the others are empty.
     */
    val exoPlayerListener: Player.Listener = object : Player.Listener {
        override fun onLoadingChanged(isLoading: Boolean) {

        }

        override fun onRepeatModeChanged(repeatMode: Int) {

        }

        override fun onPositionDiscontinuity(reason: Int) {

        }


        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

        }


        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            player?.let { player ->
                Log.d(TAG, "onPlayerStateChanged playWhenReady: $playWhenReady playbackState: $playbackState")
                // Every ready event refreshes the duration and play flag from the player.
                if (playbackState == Player.STATE_READY) {
                    addTimeObserver()
                    state.duration = player.duration
                    state.isPlaying = playWhenReady
                    if (newVideo) {
                        newVideo = false

                        listener?.onDuration(state)
                        listener?.onStateChange(state)

                    } else {
                        listener?.onStateChange(state)
                    }
                }
            }



        }


    }

    companion object {
        const val TAG = "PlayerExo"
        const val KEY_POS = "KEY_POS"
    }
}

/**
 * Treats every link as a single progressive file read through the default extractors, building a
 * new bandwidth meter and data source factory on each call.
 */
fun PlayerExo.Companion.parseLink(link : String, context : Context ) : MediaSource {
    var bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
    var dataSourceFactory  = DefaultDataSourceFactory(context, Util.getUserAgent(context, "obdato.co.zoomplayer"), bandwidthMeter)
    var uri = Uri.parse(link)
    return ProgressiveMediaSource.Factory(dataSourceFactory, DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri))
}
