/*
 * Holds mutable playback values, with times in milliseconds, plus a loop state whose path is kept
 * equal to this state's path.
 */
package co.obdato.zoomplayerkotlin.player

import co.obdato.zoomplayerkotlin.models.VideoLoop
import co.obdato.zoomplayerkotlin.ui.framesView.models.LoopsState

data class PlaybackState(var position: Long, var duration : Long, var isPlaying : Boolean, var speed : Float, var keepPitch : Boolean, var localVideo : Boolean, var path : String, var loopState: LoopsState) {

    /**
     * Position in seconds, e.g. 1500 ms gives 1.5.
     */
    val timestamp : Double
        get() = position / 1000.0


    /**
     * Sets both paths, so the loop state stays tied to the same video.
     */
    fun updatePath(path : String){
        this.path = path
        loopState.path = path
    }

    companion object {
        fun default() : PlaybackState {
            val path = "not_set"
            return PlaybackState(0, 0, false, 1.0f, true, true, path, LoopsState(mutableListOf<VideoLoop>(), path))
        }
    }

}
