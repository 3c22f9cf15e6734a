/*
 * Slider action that carries a CMTimeRange for a zoom step.
 */
package co.obdato.zoomplayerkotlin.ui.framesView.models

data class Zoom(val timeRange: CMTimeRange): ThumbnailsSliderAction()
