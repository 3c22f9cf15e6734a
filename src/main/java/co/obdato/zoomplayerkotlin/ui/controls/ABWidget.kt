/*
 * Builds a centered horizontal row from an inflated layout holding an A-B loop button, plus and
 * minus buttons and a time label, and tints the three buttons with the secondary color from
 * preferences. `configure` sets the loop button image and sends each button click to one handler
 * as an `ABWidgetEvent`. `updateTime` formats a Long time into the label. `setEnabled` greys out
 * or restores all four children together.
 */
package co.obdato.zoomplayerkotlin.ui.controls

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.ui.framesView.models.format

/**
 * A-B loop widget: loop button, plus/minus buttons and a time label.
 * attrs: attributes to override defaults.
 * handler (see configure): event handler - see (ABWidgetEvent)
 */
class ABWidget(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs)
{
    private val abButton: ImageButton
    private val abPlus: ImageButton
    private val abMinus: ImageButton
    private val loopABTime: TextView

    /**
     * The click listeners capture the `configure` parameter rather than this field, so changing
     * this field alone does not change what a click calls.
     */
    private var handler: ((ABWidgetEvent)->Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        LayoutInflater.from(context).inflate(R.layout.layout_ab_widget, this, true)

        abButton = findViewById(R.id.abButton)
        abPlus = findViewById(R.id.loopABPlus)
        abMinus = findViewById(R.id.loopABMinus)
        loopABTime = findViewById(R.id.loopABTime)

        // Nothing here watches the preference, so `updateColors` must be called again after the
        // secondary color changes.
        updateColors()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        // When disabled, the buttons and the label text use `appInactiveGray`; when enabled, they
        // use the secondary color.
        val activeColor = if(enabled) ZoomPlayer.preferences.secondaryColor
                          else ContextCompat.getColor(context, R.color.appInactiveGray)

        val buttons = listOf(abPlus, abMinus)
        for(button in buttons) {
            button.isEnabled = enabled
            // SRC_IN keeps the icon's alpha shape and replaces its color with the tint.
            button.setColorFilter(activeColor, android.graphics.PorterDuff.Mode.SRC_IN)
        }
        abButton.isEnabled = enabled
        abButton.setColorFilter(activeColor, android.graphics.PorterDuff.Mode.SRC_IN)
        loopABTime.isEnabled = enabled
        loopABTime.setTextColor(activeColor)
    }

    fun updateColors() {
        val col = ZoomPlayer.preferences.secondaryColor
        val buttons = listOf(abPlus, abMinus)
        for(button in buttons)
            button.setColorFilter(col, android.graphics.PorterDuff.Mode.SRC_IN)
        // The label's text color is left unchanged here; only `setEnabled` sets it.
        abButton.setColorFilter(col, android.graphics.PorterDuff.Mode.SRC_IN)

    }

    fun configure(btnDrawable: Drawable, handler: ((ABWidgetEvent)->Unit)) {
        abButton.setImageDrawable(btnDrawable)
        this.handler = handler

        // Each call replaces all three listeners, so the handler from the latest `configure` call
        // receives every event.
        abButton.setOnClickListener { handler(ABWidgetEvent.click) }
        abPlus.setOnClickListener { handler(ABWidgetEvent.plus) }
        abMinus.setOnClickListener { handler(ABWidgetEvent.minus) }
    }

    fun updateTime(time: Long, showMillis: Boolean) {
        // Turns the Boolean into the Int that `format` takes: `showMillis=true` passes 1, and
        // false passes 0.
        val milliFormat = if(showMillis) 1 else 0
        val timestr = time.format(milliFormat, true)

        loopABTime.text = timestr
    }
}
