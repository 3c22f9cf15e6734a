/*
 * Names the three button events that `ABWidget` sends to its handler.
 */
package co.obdato.zoomplayerkotlin.ui.controls

enum class ABWidgetEvent {
    click,
    minus,
    plus
}
