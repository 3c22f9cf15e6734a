/*
 * Shows a strip of video frames side by side across the view's width. `generateThumbnails` starts
 * frame retrieval for a time range. The results come back through `ThumbnailsGenerateCallback`,
 * which resizes them, assigns `thumbnails` and posts a redraw.
 */
package co.obdato.zoomplayerkotlin.ui.framesView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

import co.obdato.zoomplayerkotlin.ui.framesView.models.CMTimeRange
import co.obdato.zoomplayerkotlin.ui.framesView.models.FramesGenerator

class ThumbnailsView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    companion object {
        val TAG: String = "ThumbnailsView"
    }

    var thumbnails: List<Bitmap> = emptyList()
    val generator: FramesGenerator = FramesGenerator()

    /**
     * Bitmaps are drawn left to right at their own size, one slot apart. They fill the strip
     * because the callback has already scaled them to the slot width and view height.
     */
    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        val numberOfImages: Int = thumbnails.size
        if ((width < 1) || (numberOfImages == 0)) return
        val imageWidth: Float = width.toFloat() /numberOfImages.toFloat()
        var startX: Float = 0F
        thumbnails.forEach { image ->
            canvas?.drawBitmap(image, startX, 0F, null)
            startX += imageWidth
        }
    }

    /**
     * The frames appear only after the generator calls back, so `thumbnails` keeps its old
     * contents until then.
     */
    fun generateThumbnails(path:String , timeRange:CMTimeRange, duration:Long) {
        // Only the whole clip's frames are cached, so zooming back out shows them at once.
        generator.retrieveVideoFrames(path, timeRange, timeRange == CMTimeRange(0, duration), ThumbnailsGenerateCallback(this))
    }

}
