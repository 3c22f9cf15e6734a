/*
 * Callbacks a player uses to report duration, position, state changes, end and errors.
 */
package co.obdato.zoomplayerkotlin.player

import com.google.android.youtube.player.YouTubePlayer

interface PlayerListener {
    fun onDuration(state: PlaybackState)
    fun onPlaybackTime(millis: Long)
    fun onStateChange(state: PlaybackState)
    fun onEnd()
    fun onYTError(error: YouTubePlayer.ErrorReason) {}
}
