/*
 * Names the loop and bookmark actions a control can report.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity.controls

enum class LoopOrBookmarkActions {
    startPosition, endPosition, bookmark, resetLoop, finished;
}
