/*
 * Installs a listener on a VideoPlayer that passes playback events on to the LayoutControls. The
 * duration callback also tags the state with the path, sets the view's aspect from the video size
 * and seeks to the saved position.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity

import android.media.MediaPlayer
import android.util.Log
import co.obdato.zoomplayerkotlin.player.PlaybackState
import co.obdato.zoomplayerkotlin.player.PlayerListener
import co.obdato.zoomplayerkotlin.player.VideoPlayer
import co.obdato.zoomplayerkotlin.ui.playerActivity.controls.LayoutControls
import co.obdato.zoomplayerkotlin.ui.playerActivity.legacy.PlayerTextureView
import co.obdato.zoomplayerkotlin.ui.playerActivity.legacy.VideoAspect
import com.google.android.youtube.player.YouTubePlayer

object PlayerListenerFactory {

    /**
     * The new listener replaces any listener already on the player. Its callbacks capture these
     * arguments, so they must stay valid for as long as the player can call back.
     */
    fun listener( layoutControls: LayoutControls, path: String, player:VideoPlayer, viewModel:PlayerViewModel?, playerView: PlayerTextureView) {
        player.listener = object : PlayerListener {
            override fun onYTError(error: YouTubePlayer.ErrorReason) {
                super.onYTError(error)
            }

            override fun onEnd() {
                // The end of playback is reported as the largest possible time, not as the real
                // duration.
                layoutControls.setTime(Long.MAX_VALUE)
            }

            override fun onDuration(state: PlaybackState) {
                Log.d("LegacyPlayerAct", "onDuration, $state")
                state.path = path
                layoutControls.setDuration(state)
                // Only a MediaPlayer backend gets its aspect set and is seeked. For any other
                // backend the safe cast gives null, and only the duration reaches the controls.
                val mediaPlayer: MediaPlayer? = player.currentPlayer as? MediaPlayer
                mediaPlayer?.let {
                    // A zero width or height means the size is not known yet, so both the aspect
                    // update and the resume seek are skipped.
                    if (it.videoWidth != 0 && it.videoHeight != 0) {
                        val size = VideoAspect(it.videoWidth, it.videoHeight)
                        playerView.setVideoAspect(size)
                        Log.d(
                            "LegacyPlayerAct",
                            "onDuration size: " + it.videoWidth + " " + it.videoHeight
                        )

                        // This resumes from the stored position. The Long value in milliseconds is
                        // narrowed to Int for seekTo.
                        viewModel?.videoMetaData?.videoData?.let { videoData ->
                            mediaPlayer.seekTo(videoData.lastPlaybackPosition.toInt())
                        }
                        Log.d("LegacyPlayerAct", "onDuration " + state.duration)
                    }
                }
            }

            override fun onStateChange(state: PlaybackState) {
                layoutControls.setState(state)
            }

            override fun onPlaybackTime(millis: Long) {
                layoutControls.setTime(millis)
            }
        }
    }
}
