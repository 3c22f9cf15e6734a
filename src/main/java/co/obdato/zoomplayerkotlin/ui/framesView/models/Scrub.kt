/*
 * A thumbnails slider action that carries a time and its deltaTime.
 */
package co.obdato.zoomplayerkotlin.ui.framesView.models

data class Scrub(val time: Long, val deltaTime: Long) : ThumbnailsSliderAction()
