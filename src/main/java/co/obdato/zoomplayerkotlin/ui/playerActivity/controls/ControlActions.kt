/*
 * Names the actions the bottom control bar passes to its listener.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity.controls

enum class ControlActions {
    speed,
    togglePlay,
    rewind,
    forward,
    edit,
    flip,
    volume,
}
