/*
 * Sizes a TextureView so a video fits the display centred, then zooms, mirrors and pans it.
 * setVideoAspect and updateOrientation fit the stored aspect to the current display through
 * VideoAspect.adjustToTexture. They then resize the layout and move the view to the centring
 * offsets. setScale and move work from that stored aspect afterwards.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity.legacy

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import android.view.ViewGroup
import co.obdato.zoomplayerkotlin.ui.playerActivity.VideoPlayerView
import com.google.android.exoplayer2.Player

/**
 * Only the (Context, AttributeSet) constructor exists, which the suppressed lint check reports.
 */
@SuppressLint("ViewConstructor")

class PlayerTextureView(context: Context, attributeSet: AttributeSet) :
    TextureView(context, attributeSet), VideoPlayerView {
    val TAG = "PlayerTextureView"
    /**
     * Kept so setScale re-applies the mirror: setScale(2f) while flipped gives scaleX -2 and
     * scaleY 2.
     */
    var horizontalFlip = false
    /**
     * Stays the 0x0 zero until setVideoAspect runs; adjustToTexture on it yields a zero-width
     * texture.
     */
    private var videoAspect = VideoAspect.zero

    override fun addPlayer(player: Player?) {
        super.addPlayer(player)
    }

    override fun toggleFlip() {
        horizontalFlip = !horizontalFlip
        scaleX = -scaleX
    }

    override fun setVideoAspect(va: VideoAspect) {
        val w = context.resources.displayMetrics.widthPixels
        val h = context.resources.displayMetrics.heightPixels
        // Also writes the screen size into the caller's object.
        va.screenWidth = w
        va.screenHeight = h
        this.videoAspect = VideoAspect.adjustToTexture(va, w, h)
        val params: ViewGroup.LayoutParams = layoutParams
        params.width = this.videoAspect.textureWidth
        params.height = this.videoAspect.textureHeight
        layoutParams = params
        x = this.videoAspect.offsetX.toFloat()
        y = this.videoAspect.offsetY.toFloat()
        setScale(1.0f)
    }

    override fun setScale(scale: Float) {
        scaleX = if (horizontalFlip) -scale else scale
        scaleY = scale
        // Returning to 1 re-centres the view, dropping any pan made by move.
        if (scale == 1.0f) {
            x = videoAspect.offsetX.toFloat()
            y = videoAspect.offsetY.toFloat()
        }
    }

    override fun updateOrientation() {
        val w = context.resources.displayMetrics.widthPixels
        val h = context.resources.displayMetrics.heightPixels
        // Only the stored width and height feed the refit, together with the new display size
        // after rotation.
        videoAspect = VideoAspect.adjustToTexture(videoAspect, w, h)
        val params: ViewGroup.LayoutParams = layoutParams
        params.width = this.videoAspect.textureWidth
        params.height = this.videoAspect.textureHeight
        layoutParams = params
        x = this.videoAspect.offsetX.toFloat()
        y = this.videoAspect.offsetY.toFloat()
        setScale(1.0f)
    }

    /**
     * Panning takes effect only while zoomed in, scaleY above 1 (scaleX is negative when flipped).
     */
    override fun move(dx: Float, dy: Float) {
        if (scaleY > 1f) {
            x += dx
            y += dy
        }
    }

    override fun addTextureListener(listener: SurfaceTextureListener) {
        surfaceTextureListener = listener
    }
}
