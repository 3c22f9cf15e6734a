/*
 * Actions ABManagerLayout sends to its handler, one per button.
 */
package co.obdato.zoomplayerkotlin.ui.controls

enum class ABManagerLayoutAction {
    save, delete, next, previous, goToA, exportLoop
}
