/*
 * Shows the playback speed picker: onCreateView hands the current speed and listener to the
 * LayoutSpeed in dialog_speed. Each show overload removes any dialog tagged DialogSpeed and shows
 * a new one in the same transaction. AppCompatActivity callers get this support-library dialog,
 * and plain Activity callers get DialogSpeedOld on the framework fragment manager.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity.widgets

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.player.PlaybackState

class DialogSpeed : DialogFragment() {

    /**
     * Set only by show and not kept in arguments, so a dialog the system recreates starts at 1
     * with no listener.
     */
    var speed: Float = 1f
    var listener: SpeedListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_speed, container, false)
        // Inside with, speed and listener name the LayoutSpeed's own properties, hence the
        // labelled this.
        with(v.findViewById<LayoutSpeed>(R.id.layoutSpeed)) {
            speed = this@DialogSpeed.speed
            listener = this@DialogSpeed.listener
        }
        return v
    }

    companion object {
        const val tag = "DialogSpeed"
        fun show(activity: AppCompatActivity, state: PlaybackState, listener: SpeedListener) {
            val ft:FragmentTransaction =activity.supportFragmentManager.beginTransaction()
            val prev = activity.supportFragmentManager.findFragmentByTag(tag)
            if (prev != null) {
                ft.remove(prev)
            }

            val dialog = DialogSpeed()
            dialog.listener = listener
            dialog.speed = state.speed
            dialog.show(ft, tag)
        }

        /**
         * An argument typed AppCompatActivity resolves to the overload above instead.
         */
        fun show(activity: Activity, state: PlaybackState, listener: SpeedListener) {
            val fm = activity.fragmentManager
            val ft = fm.beginTransaction()
            val prev = fm.findFragmentByTag(tag)
            if (prev != null) {
                ft.remove(prev)
            }

            val dialog = DialogSpeedOld()
            dialog.listener = listener
            dialog.speed = state.speed
            dialog.show(ft, tag)
        }
    }
}
