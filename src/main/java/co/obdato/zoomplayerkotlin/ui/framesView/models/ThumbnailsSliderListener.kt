/*
 * Callback that receives each ThumbnailsSliderAction through one onAction method.
 */
package co.obdato.zoomplayerkotlin.ui.framesView.models

interface ThumbnailsSliderListener {
    fun onAction(action: ThumbnailsSliderAction)
}
