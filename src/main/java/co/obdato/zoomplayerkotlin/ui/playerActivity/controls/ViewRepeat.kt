/*
 * A loop toggle button with a repeat counter beside it, inflated from a layout. Its color shows
 * state: primary when active or enabled, inactive gray otherwise. That color goes to both the icon
 * tint and the counter text.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity.controls

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.app.ZoomPlayer

class ViewRepeat: FrameLayout {

    private val viewRepeatLoopCounter: TextView
    private val viewRepeatLoop: ImageButton
    /**
     * Must be assigned before the first click, or reading this lateinit throws.
     */
    lateinit var loopCallback: () -> Unit

    //------------------------------------------------------------------------------------------------------------------
    //Standard constructors.

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    //------------------------------------------------------------------------------------------------------------------
    //ViewRepeat-specific inits.

    init {
        LayoutInflater.from(context).inflate(R.layout.view_repeat, this, true)
        viewRepeatLoopCounter = findViewById(R.id.viewRepeatLoopCounter)
        viewRepeatLoop = findViewById(R.id.viewRepeatLoop)
        viewRepeatLoop.setOnClickListener{ loopCallback() }
        updateColors(ZoomPlayer.preferences.primaryColor)
    }

    //------------------------------------------------------------------------------------------------------------------
    //Components control

    fun setRepeatsCount(count: Int){
        // Posted so callers on any thread update the text on the UI thread.
        post {
            var countText = count.toString()
            // Example: 10000 shows "inf", while 9999 shows "9999".
            if (count > 9999) countText = "inf"
            viewRepeatLoopCounter.text = countText
        }
    }

    fun setLoop(loop: Boolean){
        // Unlike enable, this changes only the color and leaves the button clickable.
        val color = if(loop) ZoomPlayer.preferences.primaryColor
                    else ContextCompat.getColor(context, R.color.appInactiveGray)
        updateColors(color)
    }

    fun enable(enable: Boolean){
        val color = if(enable) ZoomPlayer.preferences.primaryColor
                    else ContextCompat.getColor(context, R.color.appInactiveGray)
        viewRepeatLoop.isEnabled = enable
        updateColors(color)
    }

    fun updateColors(color: Int){
        viewRepeatLoop.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        // The applied color int is also kept in each view's tag.
        viewRepeatLoop.tag = color
        viewRepeatLoopCounter.setTextColor(color)
        viewRepeatLoopCounter.tag = color
    }
}
