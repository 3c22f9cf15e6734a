/*
 * Marks widgets that are placed by a single timestamp, as BarWidget is.
 */
package co.obdato.zoomplayerkotlin.ui.framesView.widgets

interface TimeWidget {
    var timeStamp: Long
}
