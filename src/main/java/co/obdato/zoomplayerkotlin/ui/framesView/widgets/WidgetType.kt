/*
 * Tags each widget's role; LoopWidget's edge bars use loopStart and loopEnd.
 */
package co.obdato.zoomplayerkotlin.ui.framesView.widgets

enum class WidgetType {
    loop,
    loopStart,
    loopEnd,
    playback,
    bookmark,
    timestamp,
    none,
}
