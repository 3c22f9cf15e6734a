/*
 * A vertical pair of buttons that reports taps by index to a listener and fades its labels out
 * after a delay. Each call to refreshSeekHideTime shows the labels in the primary color and
 * restarts a one-shot Timer. When the Timer fires on its own thread, it posts back to the UI
 * thread to make the text transparent. updateSeekHideTime reloads the delay from preferences
 * before restarting, and detaching from the window cancels any pending hide.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity.controls

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import java.util.Timer
import java.util.TimerTask

class LayoutVerticalSkips: LinearLayout {

    companion object{
        val TAG = LayoutVerticalSkips::class.java.simpleName
    }

    private val topBtn: Button
    private val bottomBtn: Button
    private val buttons: List<Button>

    //------------------------------------------------------------------------------------------------------------------
    //Standard constructors.

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    //------------------------------------------------------------------------------------------------------------------
    //SeekerButtons-specific inits.

    var listener: Listener? = null

    /**
     * Delay in milliseconds before the labels hide; it stays 5000 until updateSeekHideTime reads
     * the preference.
     */
    private var hideTime: Long = 5000
    private var hideTimeTimer: Timer? = null

    init {

        orientation = VERTICAL
        setBackgroundColor(Color.TRANSPARENT)
        LayoutInflater.from(context).inflate(R.layout.layout_vertical_skips, this, true)
        topBtn = findViewById(R.id.layoutVerticalSkipsTopBtn)
        bottomBtn = findViewById(R.id.layoutVerticalSkipsBottomBtn)
        buttons = listOf(topBtn, bottomBtn)
        // The index is the position in buttons, so the top button reports 0 and the bottom one
        // reports 1.
        buttons.forEachIndexed { i, button ->
            button.setOnClickListener {
                listener?.onButton(i)
            }
        }
    }

    fun updateSeekHideTime(){
        hideTime = ZoomPlayer.preferences.seekButtonsHideTime
        refreshSeekHideTime()
    }

    fun refreshSeekHideTime(){
        setVisibility(true)

        // The previous countdown is cancelled so only the latest call hides the labels; each call
        // restarts the full delay.
        hideTimeTimer?.cancel()
        hideTimeTimer = null

        hideTimeTimer = Timer()
        hideTimeTimer!!.schedule(object: TimerTask() {
            override fun run() {
                // TimerTask runs on the Timer's background thread, so the view change is posted to
                // the UI thread.
                post { setVisibility(false) }
            }
        }, hideTime)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops a pending hide from firing after the view has left the window.
        hideTimeTimer?.cancel()
    }

    fun setTitle(index: Int, title: String){
        // The index must be 0 or 1; any other value makes the list lookup throw.
        buttons[index].text = title
    }

    //------------------------------------------------------------------------------------------------------------------
    //Control

    fun setVisibility(visible: Boolean){
        // Hiding only makes the text transparent; the buttons stay laid out and clickable.
        buttons.forEach {
            var visibleColor = Color.TRANSPARENT
            if(visible){
                visibleColor = ZoomPlayer.preferences.primaryColor
            }
            it.setTextColor(visibleColor)
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    //Listener

    interface Listener{
        fun onButton(index: Int)
    }


}
