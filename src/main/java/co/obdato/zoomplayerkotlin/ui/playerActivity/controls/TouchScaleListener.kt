/*
 * Turns raw touches into pan, pinch-zoom, double-tap reset and long-press callbacks. Each event
 * goes first to the scale and gesture detectors, then through its own down/move/up handling.
 * Movement is reported as deltas from the last point. A pinch sets the scaling flag, which blocks
 * move reports until the next ACTION_UP. Zoom builds up across pinches and is clamped to 1..12.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity.controls

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

class TouchScaleListener(context: Context): View.OnTouchListener {

    //------------------------------------------------------------------------------------------------------------------
    //Detectors.

    private val scaleDetector = ScaleGestureDetector(context, ScaleListener())
    private val tapDetector = GestureDetector(context, TouchViewGestureDetector())

    //------------------------------------------------------------------------------------------------------------------
    //Inits.

    private var scaling = false //Flag to prevent move during scaling.

    /**
     * Cumulative zoom: each detector step multiplies it, e.g. 2.0 then a step of 1.5 gives 3.0.
     */
    private var scaleFactor = 1f

    private var lastTouchX = 0f
    private var lastTouchY = 0f

    var listener: TouchOverlayListener? = null

    //------------------------------------------------------------------------------------------------------------------
    //Touch handling.

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        //Send event both to scale and tap detectors.
        scaleDetector.onTouchEvent(event)
        tapDetector.onTouchEvent(event)

        //React on event, moving view manually. Move is disabled during scaling.

        var dx: Float
        var dy: Float
        var x: Float
        var y: Float

        // event.action carries pointer-index bits for extra fingers, so pointer down/up events
        // match none of these branches.
        when(event.action){
            MotionEvent.ACTION_DOWN -> {
                if(!scaling) {
                    listener?.onMoveStarted()
                    lastTouchX = event.x
                    lastTouchY = event.y
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if(!scaling) {
                    x = event.x
                    y = event.y
                    // Example: last point (100,200), current (110,195) gives dx 10 and dy -5.
                    dx = x - lastTouchX
                    dy = y - lastTouchY
                    listener?.onMove(dx, dy)
                    lastTouchX = x
                    lastTouchY = y
                }
            }
            MotionEvent.ACTION_UP -> {
                // Clearing the flag on finger lift lets the next gesture move again.
                scaling = false
            }
        }

        // Returning true claims the gesture so that later MOVE and UP events keep arriving.
        return true
    }

    //------------------------------------------------------------------------------------------------------------------
    //Scale listener.

    private inner class ScaleListener: ScaleGestureDetector.SimpleOnScaleGestureListener(){
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scaling = true
            scaleFactor *= detector.scaleFactor
            // Don't let the object get too small or too large.
            scaleFactor = Math.max(1f, Math.min(scaleFactor, 12.0f))
            listener?.onScale(scaleFactor)
            return true
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    //Tap listener.

    private inner class TouchViewGestureDetector: GestureDetector.SimpleOnGestureListener(){

        override fun onDoubleTap(e: MotionEvent?): Boolean {
            // scaleFactor is reset too, so the next pinch starts again from 1.
            scaleFactor = 1f
            listener?.onScale(1f) //Reset scale to 1.
            return super.onDoubleTap(e)
        }

        override fun onLongPress(e: MotionEvent?) {
            listener?.onLongPress()
            super.onLongPress(e)
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    //Listener.

    interface TouchOverlayListener{
        fun onScale(scale: Float)
        fun onMove(dx: Float, dy: Float)
        fun onMoveStarted()
        /**
         * The empty default lets implementers ignore long presses.
         */
        fun onLongPress(){}
    }
}
