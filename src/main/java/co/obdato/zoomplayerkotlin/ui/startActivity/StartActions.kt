/*
 * Lists the actions the start screen can offer as grid tiles.
 */
package co.obdato.zoomplayerkotlin.ui.startActivity

enum class StartActions {
    local, favs, settings;
}
