/*
 * A horizontal row of six image buttons that forwards each tap to actionHandler as an
 * ABManagerLayoutAction: previous, goToA, save, delete, next and exportLoop. The buttons come from
 * a layout inflated at construction and are all tinted with the secondary color preference.
 */
package co.obdato.zoomplayerkotlin.ui.controls

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.LinearLayout
import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.app.ZoomPlayer

class ABManagerLayout(context: Context, attrs: AttributeSet?): LinearLayout(context, attrs) {

    init {
        // Attaching to this view during init makes the buttons its children, so findViewById works
        // from here on, including in updateColors before attach.
        LayoutInflater.from(context).inflate(R.layout.layout_abmanager, this, true)

        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    /**
     * Listeners are set on each attach and read actionHandler at click time, so a handler assigned
     * later still takes effect. The default handler is a no-op, so clicks before assignment are
     * ignored.
     * Colors are refreshed on every attach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Setting a listener again on reattach replaces the previous one rather than adding a
        // second.
        findViewById<ImageButton>(R.id.abManagerPrevious).setOnClickListener {
            actionHandler(ABManagerLayoutAction.previous)
        }

        findViewById<ImageButton>(R.id.abManagerGoToA).setOnClickListener {
            actionHandler(ABManagerLayoutAction.goToA)
        }

        findViewById<ImageButton>(R.id.abManagerSave).setOnClickListener {
            actionHandler(ABManagerLayoutAction.save)
        }

        findViewById<ImageButton>(R.id.abManagerDelete).setOnClickListener {
            actionHandler(ABManagerLayoutAction.delete)
        }

        findViewById<ImageButton>(R.id.abManagerNext).setOnClickListener {
            actionHandler(ABManagerLayoutAction.next)
        }

        findViewById<ImageButton>(R.id.abManagerExportLoop).setOnClickListener {
            actionHandler(ABManagerLayoutAction.exportLoop)
        }

        updateColors()
    }

    var actionHandler: (action: ABManagerLayoutAction) -> Unit = { }

    /**
     * Looks the buttons up on each call and reads the current preference, so it can be called
     * again after the color changes.
     */
    fun updateColors() {
        listOf<ImageButton>(
            findViewById(R.id.abManagerPrevious),
            findViewById(R.id.abManagerGoToA),
            findViewById(R.id.abManagerSave),
            findViewById(R.id.abManagerDelete),
            findViewById(R.id.abManagerNext),
            findViewById(R.id.abManagerExportLoop)
        ).forEach { it.setColorFilter(ZoomPlayer.preferences.secondaryColor, PorterDuff.Mode.SRC_IN) }
    }
}
