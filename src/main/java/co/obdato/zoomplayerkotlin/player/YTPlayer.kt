/*
 * Wraps a YouTubePlayer as a VideoPlayer: construction loads videoId at the position held in
 * state, in chromeless style, and attaches a playback listener and a state-change listener. Those
 * listeners write into the shared state object (isPlaying, duration, position) and pass it on to
 * the PlayerListener. While a video plays, a Timer polls the current time every 300 ms.
 * YTListener.pause(), destroy() and the next onPlaying each cancel the current timer. An
 * INTERNAL_ERROR reloads the video through initPlayer while retry allows it. After destroy() the
 * player is null, so every control call then does nothing.
 */
package co.obdato.zoomplayerkotlin.player

import android.os.Handler
import android.os.Looper
import android.util.Log
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import com.google.android.youtube.player.YouTubePlayer
import java.util.Timer
import java.util.TimerTask

class YTPlayer(var player: YouTubePlayer?, val videoId: String, state: PlaybackState, listener: PlayerListener?): VideoPlayer {
    override val currentPlayer: Any?
        get() = player
    override var state = state
    private var ytPlaybackEventListener: YTListener? = null
    override var listener: PlayerListener? = listener
    private var timer: Timer? = null

    companion object {
        const val TAG = "YTPlayer"
    }

    /**
     * Only onError changes this, lowering it by one for each reload it schedules.
     */
    var retry = 2


    /**
     * Does nothing once player is null, so a reload posted before destroy() is dropped. Each call
     * makes a new YTListener, which replaces the previous one.
     */
    private fun initPlayer() {
        this.player?.let { ytp ->
            state.path = videoId
            // The stored position is in milliseconds and is cut to Int for loadVideo, which starts
            // playback there.
            ytp.loadVideo(videoId, state.position.toInt())
            ytp.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS)

            ytPlaybackEventListener = YTListener()

            ytp.setPlaybackEventListener(ytPlaybackEventListener)
            ytp.setPlayerStateChangeListener(ytStateChangeListener)
        }
    }


    override fun seekTo(millis: Long) {
        this.player?.seekToMillis(millis.toInt())
    }

    /**
     * Returns true only when this call started playback; pausing, or a null player, returns false.
     */
    override fun togglePlayPause(): Boolean {
        this.player?.let { ytp ->
            if (ytp.isPlaying) {
                ytp.pause()
            } else {
                ytp.play()
                return true
            }
        }
        return false
    }

    override fun rewind(millis: Long) {
        this.player?.let { ytp ->
            val position = Math.max(0,ytp.currentTimeMillis - millis)
            ytp.seekToMillis(position.toInt())
        }
    }

    override fun forward(millis: Long) {
        this.player?.let { ytp ->
            val position = ytp.currentTimeMillis
            // Capped 2000 ms before the end. With duration 60000 and position 59000, a 5000 ms
            // forward stays at 59000 rather than moving backwards.
            ytp.seekToMillis(Math.max(position.toLong(), Math.min(ytp.durationMillis - 2000L, position + millis)).toInt())
        }
    }

    override fun toggleMute(): Boolean {
        return false
    }

    override fun setSpeed(speed: Float) {
        when {
            speed <= 0.25 -> {

            }
            speed < 0.5 -> {

            }
            speed == 0.5f -> {

            }
            speed > 0.5 -> {

            }
        }
    }

    override fun playNewVideo(source: String) {

    }

    override fun changeVideoQuality(source: String) {



    }

    /**
     * The timer is cancelled first, so no position updates follow the pause.
     */
    override fun pause() {
        ytPlaybackEventListener?.pause()

        player?.pause()
    }

    /**
     * The timer is cancelled before release so its task stops polling the player. A
     * RuntimeException from pause or release is only logged, and the finally block still clears
     * all three fields.
     */
    override fun destroy() {
        timer?.cancel()
        try {
            player?.pause()
            player?.release()

        } catch (e: RuntimeException) {
            Log.e(TAG, e.message.toString())
        } finally {
            player = null
            ytPlaybackEventListener = null
            timer = null
        }
    }

    /**
     * An inner class, so it reads and writes the outer player, state, timer and listener directly.
     */
    inner class YTListener: YouTubePlayer.PlaybackEventListener {
        private var newVideo: Boolean = true
        override fun onPlaying() {

            if (player != null) {

                state.isPlaying = true
                // The duration is read again each time playback starts, not only once for the
                // video.
                state.duration = player!!.durationMillis.toLong()
                if (newVideo) {
                    newVideo = false
                }
                // Restarts polling on every play start; addTimeObserver replaces any timer already
                // running.
                addTimeObserver()
                listener?.onStateChange(state)

            }
        }

        override fun onStopped() {
            // The timer is not touched here, so polling continues until it is cancelled or
            // replaced elsewhere.
            state.isPlaying = false
            listener?.onStateChange(state)
        }

        override fun onPaused() {
            state.isPlaying = false
            listener?.onStateChange(state)
        }

        override fun onBuffering(isBuffering: Boolean) {

        }

        fun pause() {
            // Nulled as well as cancelled, so a later cancel in addTimeObserver or destroy() finds
            // nothing to stop.
            timer?.cancel()
            timer = null
        }

        override fun onSeekTo(endPositionMillis: Int) {

        }

        private fun addTimeObserver() {
            // Logs this listener's hash in hex so output from several instances can be told apart.
            Log.d(TAG, "${String.format("%x", hashCode())} addTimeObserver")
            timer?.cancel()
            timer = null
            timer = Timer()
            // The task runs on the Timer's own thread with no initial delay, about three times a
            // second, so onPlaybackTime reaches the listener off the main thread.
            timer!!.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    try {

                        player?.let { ytp ->
                            state.position = ytp.currentTimeMillis.toLong()
                            listener?.onPlaybackTime(ytp.currentTimeMillis.toLong())
                        }
                    } catch (e: IllegalStateException) {
                        Log.e(TAG, "${String.format("%x", hashCode())} ${e.message}")
                    }

                }
            }, 0, 300)
        }
    }

    /**
     * Declared before the init block, so it is already set when initPlayer passes it to the
     * player.
     */
    val ytStateChangeListener: YouTubePlayer.PlayerStateChangeListener = object :
        YouTubePlayer.PlayerStateChangeListener {
        override fun onLoading() {

        }

        override fun onLoaded(videoId: String?) {

        }

        override fun onAdStarted() {

        }

        override fun onVideoStarted() {

            player?.let {
                // The duration is reported on its own through onDuration, apart from
                // onStateChange.
                state.duration = it.durationMillis.toLong()
                listener?.onDuration(state)
            }
        }

        override fun onVideoEnded() {

            listener?.onEnd()
        }

        override fun onError(reason: YouTubePlayer.ErrorReason?) {
            Log.d(TAG, "onError $reason")

            // Reloads at most `retry` times, 500 ms later on the main thread without blocking it.
            // The listener receives the error only when no reload follows.
            if (reason == YouTubePlayer.ErrorReason.INTERNAL_ERROR && retry > 0) {
                retry--
                ZoomPlayer.interstitial.destroy()
                Handler(Looper.getMainLooper()).postDelayed({ initPlayer() }, 500)
                return
            }

            // A null reason reaches no listener.
            reason?.let { listener?.onYTError(it) }
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this must stay
     * below ytStateChangeListener, which would otherwise still be null here.
     */
    init {
        initPlayer()
        Log.d(TAG, "${String.format("%x", hashCode())} init)")
    }
}
