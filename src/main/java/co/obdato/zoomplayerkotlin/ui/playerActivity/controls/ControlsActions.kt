/*
 * Names the actions the top control bar passes to its listener.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity.controls

enum class ControlsActions {
    local,
    settings,
    export,
    volume,
}
