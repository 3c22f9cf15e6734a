/*
 * Holds player, which takes a highAccuracy flag and returns no value.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity

object PlayerFactory {

    fun player(highAccuracy: Boolean) {

    }
}
