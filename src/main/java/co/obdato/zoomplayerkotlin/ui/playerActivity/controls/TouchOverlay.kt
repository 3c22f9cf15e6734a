/*
 * A blank view that hands every touch event to one TouchScaleListener. Setting listener passes the
 * callback object on to that TouchScaleListener.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity.controls

import android.content.Context
import android.util.AttributeSet
import android.view.View

class TouchOverlay: View {

    private var touchScaleListener = TouchScaleListener(context)

    var listener: TouchScaleListener.TouchOverlayListener? = null
        set(value) { touchScaleListener.listener = value}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setOnTouchListener(touchScaleListener)
    }
}
