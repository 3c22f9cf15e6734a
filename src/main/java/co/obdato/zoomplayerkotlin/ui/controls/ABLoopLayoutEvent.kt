/*
 * Events ABLoopLayout sends: set or nudge start and end, or cancel.
 */
package co.obdato.zoomplayerkotlin.ui.controls

enum class ABLoopLayoutEvent {
    cancel, startPlus, startMinus, endPlus, endMinus, start, end
}
