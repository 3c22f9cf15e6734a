/*
 * Scales a batch of generated frame bitmaps so that they exactly tile the `ThumbnailsView`, stores
 * them on the view and posts a redraw.
 */
package co.obdato.zoomplayerkotlin.ui.framesView

import android.graphics.Bitmap

class ThumbnailsGenerateCallback(private val thumbnailsView : ThumbnailsView) : (List<Bitmap>) -> Unit{
    override fun invoke(bitmaps: List<Bitmap>) {
        if (bitmaps.isEmpty()) return
        // Each slot is width/count, truncated to whole pixels. For example, 1000 px across 7
        // frames gives 142 px each.
        val imageWidth: Float = thumbnailsView.width.toFloat() / bitmaps.size
        thumbnailsView.thumbnails = bitmaps.map {

            Bitmap.createScaledBitmap(
                it,
                imageWidth.toInt(),
                thumbnailsView.height,
                true
            )

        }
        thumbnailsView.post {
            thumbnailsView.invalidate()
        }
    }
}
