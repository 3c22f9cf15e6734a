/*
 * Framework DialogFragment twin of DialogSpeed, shown by DialogSpeed.show for a plain Activity; it
 * passes speed and listener to the LayoutSpeed the same way.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity.widgets

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.obdato.zoomplayerkotlin.R

class DialogSpeedOld : DialogFragment() {

    /**
     * These defaults remain when the system recreates the dialog, since only DialogSpeed.show
     * assigns them.
     */
    var speed: Float = 1f
    var listener: SpeedListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_speed, container, false)
        with(v.findViewById<LayoutSpeed>(R.id.layoutSpeed)) {
            speed = this@DialogSpeedOld.speed
            listener = this@DialogSpeedOld.listener
        }
        return v
    }
}
