/*
 * Outcomes of a cut; VideoCutter reports only done, stop or error.
 */
package co.obdato.zoomplayerkotlin.models

enum class VideoCutterState {
    start,
    done,
    stop,
    error
}
