/*
 * Top control bar that inflates its buttons and maps clicks on local, settings, export and volume
 * to ControlsActions for an optional Listener. It logs analytics first for every button except
 * export. The buttons list groups local, settings and volume, so tinting, enabling and visibility
 * changes apply to those three and leave export untouched. toggleMute swaps the volume icon on the
 * UI thread.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity.controls

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.core.content.ContextCompat

import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.supporting.Analytics
import co.obdato.zoomplayerkotlin.supporting.Analytics.Key

class LayoutTopControls : FrameLayout {

    interface Listener {
        fun onAction(action: ControlsActions)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    // The layout has to be inflated before the views below are looked up
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_controls_top, this, true)
    }

    //region views
    private val topLayoutLocal: ImageButton = findViewById(R.id.topLayoutLocal)
    private val topLayoutSettings: ImageButton = findViewById(R.id.topLayoutSettings)
    private val topLayoutExport: ImageButton = findViewById(R.id.topLayoutExport)
    private val topLayoutVolume: ImageButton = findViewById(R.id.topLayoutVolume)
    /**
     * This property must be declared after the three lookups it lists, since listOf reads those
     * properties while the object is being constructed.
     */
    private val buttons: List<ImageButton> = listOf(topLayoutLocal, topLayoutSettings, topLayoutVolume)
    //endregion

    var listener: Listener? = null

    init {
        topLayoutLocal.setOnClickListener {
            Analytics.log(Key.browser)
            listener?.onAction(ControlsActions.local)
        }
        topLayoutSettings.setOnClickListener {
            Analytics.log(Key.settings)
            listener?.onAction(ControlsActions.settings)
        }
        topLayoutExport.setOnClickListener { listener?.onAction(ControlsActions.export) }
        topLayoutVolume.setOnClickListener {
            Analytics.log(Key.volume_btn)
            listener?.onAction(ControlsActions.volume)
        }
    }


    private fun toggleElementsVisibility(visible: Boolean) {
        // INVISIBLE keeps the buttons' layout space, unlike GONE, so the bar keeps its size while
        // they are hidden.
        val visibilityInt = if (visible) View.VISIBLE else View.INVISIBLE
        post {
            buttons.forEach { it.visibility = visibilityInt }
        }
    }

    fun updateColors() {
        buttons.forEach { it.setColorFilter(ZoomPlayer.preferences.primaryColor, PorterDuff.Mode.SRC_IN) }
    }

    /**
     * Disabled buttons ignore clicks and are tinted with the appInactiveGray color resource.
     * Enabling them restores the preference's primary color.
     */
    fun enable(enable: Boolean) {
        buttons.forEach {
            it.isEnabled = enable
            it.setColorFilter(
                if (enable) ZoomPlayer.preferences.primaryColor
                else ContextCompat.getColor(context, R.color.appInactiveGray),
                PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Uses the same icon mapping as the bottom bar: muted shows ic_round_volume_up_24 and unmuted
     * shows ic_round_volume_off. The tag stores the drawable id that is shown.
     */
    fun toggleMute(isMuted: Boolean) {
        post {
            val iconRes = when {
                isMuted -> R.drawable.ic_round_volume_up_24
                else -> R.drawable.ic_round_volume_off
            }
            topLayoutVolume.setImageResource(iconRes)
            topLayoutVolume.tag = iconRes
        }
    }
}
