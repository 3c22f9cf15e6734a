package co.obdato.zoomplayerkotlin.player

import android.content.Context
import android.net.Uri
import android.view.Surface

interface VideoPlayer {
    /**
     * Get the player media provider
     */
    val currentPlayer: Any?

    /**
     * State versus duration, loops etc.
     */
    var state: PlaybackState

    /**
     * Play / Pause  delegate
     */
    var listener: PlayerListener?

    /**
     * Initialise the player
     */
    fun init() {}

    /**
     * Start a new video via Uri
     * @param uri
     * @param context
     */
    fun playNewVideo(uri: Uri, context: Context) {}

    /**
     * Start a new video via URL
     * @param source
     */
    fun playNewVideo(source: String)


    /**
     * Change video quality
     * @param source
     */
    fun changeVideoQuality(source: String)

    fun seekTo(millis: Long)

    /**
     * Seek accuracy
     */
    fun seekAccuracy(high: Boolean) {}

    /**
     * Returns true when audio is muted after the call.
     */
    fun toggleMute(): Boolean


    fun setSpeed(speed: Float)

    /**
     * Returns whether playback is expected to run after the toggle.
     */
    fun togglePlayPause(): Boolean

    /**
     * rewind and forward move millis relative to the current position; seekTo takes an absolute
     * position in milliseconds.
     */
    fun rewind(millis: Long)

    fun forward(millis: Long)

    fun pause()

    fun destroy()

    fun setSurface(surface: Surface) {}
}
