/*
 * Base type for the actions a thumbnails slider reports to listeners.
 */
package co.obdato.zoomplayerkotlin.ui.framesView.models

sealed class ThumbnailsSliderAction
