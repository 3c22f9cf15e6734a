/*
 * Adds zoom, mirroring and panning to ExoPlayer's PlayerView by scaling and translating the whole
 * view. The sizing and listener calls are passed to super, and addPlayer hands the player to
 * setPlayer.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity.local

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import co.obdato.zoomplayerkotlin.ui.playerActivity.VideoPlayerView
import co.obdato.zoomplayerkotlin.ui.playerActivity.legacy.VideoAspect
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView

class ZoomPlayerView(context: Context, attrs: AttributeSet) : PlayerView(context, attrs), VideoPlayerView {
    val TAG: String = "ZoomPlayerView"
    var horizontalFlip = false
    override fun addTextureListener(listener: TextureView.SurfaceTextureListener) {
        super.addTextureListener(listener)
    }

    override fun setVideoAspect(va: VideoAspect) {
        super.setVideoAspect(va)
    }

    override fun updateOrientation() {
        super.updateOrientation()
    }

    override fun toggleFlip() {
        horizontalFlip = !horizontalFlip
        scaleX = -scaleX
    }

    override fun setScale(scale: Float) {
        scaleX = if (horizontalFlip) -scale else scale
        scaleY = scale
        // The rest position here is the view's own origin, so returning to scale 1 drops any pan.
        if (scale == 1.0f) {
            x = 0f
            y = 0f
        }
    }

    override fun move(dx: Float, dy: Float) {
        // abs keeps a flipped view, whose scaleX is negative, pannable: scaleX -2 pans, while at 1
        // any move snaps back to the origin.
        if (Math.abs(scaleX) > 1f) {
            x += dx
            y += dy
        }else{
            x = 0f
            y = 0f
        }
    }

    override fun addPlayer(player: Player?) {
        setPlayer(player)
    }
}
