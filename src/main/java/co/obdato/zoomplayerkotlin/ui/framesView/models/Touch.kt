/*
 * Slider action that carries a single Long time for a touch.
 */
package co.obdato.zoomplayerkotlin.ui.framesView.models

data class Touch(val time: Long): ThumbnailsSliderAction()
