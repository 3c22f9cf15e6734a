/*
 * Horizontal speed control that inflates a seek bar, a label and a reset button into itself.
 * Progress stores speed times 100; every progress change, whether by touch or by code, is turned
 * back into a speed, shown in the label and passed to the listener.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import co.obdato.zoomplayerkotlin.R

class LayoutSpeed @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var speed: Float = 1.0f
        set(value) {
            field = value
            // Truncates to an int, so 1.5f becomes progress 150; if the progress changes,
            // onProgressChanged below also fires and notifies the listener.
            seekBar.progress = (value * 100).toInt()
            speedText.text = context.getString(R.string.speed_format).format(value)
        }

    var listener: SpeedListener? = null

    private val seekBar: SeekBar
    private val speedText: TextView

    init {
        this.orientation = HORIZONTAL
        val view: View = LayoutInflater.from(context).inflate(R.layout.layout_speed, this, true)
        val seekBarResetButton = view.findViewById<ImageButton>(R.id.speedResetIB)
        seekBar = view.findViewById(R.id.speedSeekBar)
        speedText = view.findViewById(R.id.speedTV)

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Maps progress back to speed with a floor of 0.1: progress 0 or 5 gives 0.1, and
                // 150 gives 1.5.
                val realSpeed = (progress / 100.0f).coerceAtLeast(0.1f)
                listener?.onSpeed(realSpeed)
                speedText.text = context.getString(R.string.speed_format).format(realSpeed)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // Reset returns to 1.0 (progress 100); the explicit onSpeed call still notifies the
        // listener when progress was already 100 and no change event fired.
        seekBarResetButton.setOnClickListener{
            seekBar.progress = 100
            speed = 1.0f
            listener?.onSpeed(speed)
            speedText.text = context.getString(R.string.speed_format).format(speed)
        }
    }
}
