package co.obdato.zoomplayerkotlin.ui.framesView.models

/**
 * A slider action that carries only a time, with no deltaTime unlike Scrub.
 */
data class End(val time: Long) : ThumbnailsSliderAction()
