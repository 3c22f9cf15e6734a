/*
 * Operations a player surface offers for zooming, panning, flipping and orientation. Implementers
 * must provide setScale, move and toggleFlip, while the rest default to doing nothing.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity

import android.view.TextureView
import co.obdato.zoomplayerkotlin.ui.playerActivity.legacy.VideoAspect
import com.google.android.exoplayer2.Player

interface VideoPlayerView {
     fun setScale(v:Float)
     fun move(dX:Float, dY: Float)
     fun updateOrientation() {}
     fun toggleFlip()
     fun setVideoAspect(va: VideoAspect) {}
     fun addPlayer(exoPlayer: Player?) {}
     fun addTextureListener(t: TextureView.SurfaceTextureListener) {}
}
