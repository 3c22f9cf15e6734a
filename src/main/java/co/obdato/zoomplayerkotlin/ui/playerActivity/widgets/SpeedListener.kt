/*
 * Receives each speed value reported by the speed control, e.g. 1.5.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity.widgets

interface SpeedListener {
    fun onSpeed(speed: Float)
}
