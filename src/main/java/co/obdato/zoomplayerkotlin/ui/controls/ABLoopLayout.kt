/*
 * A horizontal bar with an A-point widget, a B-point widget and a cancel button, used to set and
 * nudge a loop range. setupHandler turns widget events into ABLoopLayoutEvent values, logging an
 * analytics key before each, and updateLoopRange pushes a range's start and end back into the
 * widgets. Tint comes from the secondary color preference, or gray when disabled.
 */
package co.obdato.zoomplayerkotlin.ui.controls

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.supporting.Analytics
import co.obdato.zoomplayerkotlin.ui.framesView.models.CMTimeRange

class ABLoopLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val loopAWidget: ABWidget
    private val loopBWidget: ABWidget
    private val loopABCancel: ImageButton
    /**
     * Stored by setupHandler, but the widget and cancel callbacks capture the parameter passed
     * there, so reassigning this field later does not reroute them. Reading it before setupHandler
     * throws.
     */
    lateinit var abHandler: (event: ABLoopLayoutEvent) -> Unit

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_ab_loop, this, true)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        loopAWidget = findViewById(R.id.loopAWidget)
        loopBWidget = findViewById(R.id.loopBWidget)
        loopABCancel = findViewById(R.id.loopABCancel)

        updateColors()
    }

    /**
     * Only the cancel button's tint changes here; the A and B widgets just receive the enabled
     * flag.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        val color: Int = if (enabled) {
            ZoomPlayer.preferences.secondaryColor
        } else {
            ContextCompat.getColor(context, R.color.appInactiveGray)
        }
        listOf(loopAWidget, loopBWidget).forEach { it.isEnabled = enabled }
        loopABCancel.isEnabled = enabled
        loopABCancel.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Re-reads the preference, so call it after the secondary color changes; it tints the cancel
     * button whatever the enabled state.
     */
    fun updateColors() {
        loopABCancel.setColorFilter(ZoomPlayer.preferences.secondaryColor, PorterDuff.Mode.SRC_IN)
        listOf(loopAWidget, loopBWidget).forEach { it.updateColors() }
    }

    fun setupHandler(abHandler: (ABLoopLayoutEvent) -> Unit) {
        this.abHandler = abHandler

        val loopADrawable = resources.getDrawable(R.drawable.loop_a, null)

        // Click sets A as start, while minus and plus become startMinus and startPlus; the B
        // widget below maps the same way to end, endMinus and endPlus.
        loopAWidget.configure(loopADrawable) {
            when (it) {
                ABWidgetEvent.click -> {
                    Analytics.log(Analytics.Key.a_btn)
                    abHandler(ABLoopLayoutEvent.start)
                }
                ABWidgetEvent.minus -> {
                    Analytics.log(Analytics.Key.a_left)
                    abHandler(ABLoopLayoutEvent.startMinus)
                }
                ABWidgetEvent.plus -> {
                    Analytics.log(Analytics.Key.a_rigth)
                    abHandler(ABLoopLayoutEvent.startPlus)
                }
            }
        }

        val loopBDrawable = resources.getDrawable(R.drawable.loop_b, null)
        loopBWidget.configure(loopBDrawable) {
            when (it) {
                ABWidgetEvent.click -> {
                    Analytics.log(Analytics.Key.b_btn)
                    abHandler(ABLoopLayoutEvent.end)
                }
                ABWidgetEvent.minus -> {
                    Analytics.log(Analytics.Key.b_left)
                    abHandler(ABLoopLayoutEvent.endMinus)
                }
                ABWidgetEvent.plus -> {
                    Analytics.log(Analytics.Key.b_right)
                    abHandler(ABLoopLayoutEvent.endPlus)
                }
            }
        }

        loopABCancel.setOnClickListener {
            Analytics.log(Analytics.Key.ab_reset)
            abHandler(ABLoopLayoutEvent.cancel)
        }

    }

    /**
     * The range's start goes to the A widget and its end to the B widget.
     */
    fun updateLoopRange(loopRange: CMTimeRange) {
        loopAWidget.updateTime(loopRange.start, true)
        loopBWidget.updateTime(loopRange.end, true)
    }
}
