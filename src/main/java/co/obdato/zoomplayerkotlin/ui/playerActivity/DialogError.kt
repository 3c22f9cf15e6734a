/*
 * Shows a dialog titled "Finished" that is built from the finished-dialog layout and closes when
 * its OK button is tapped. The companion's show removes any fragment already registered under the
 * tag, in the same transaction that shows the new dialog, so a second call replaces the first
 * instead of stacking.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import co.obdato.zoomplayerkotlin.R

class DialogError: DialogFragment() {

    companion object {
        const val TAG = "DialogInfo"

        fun show(activity: AppCompatActivity): DialogInfo {

            val ft = activity.supportFragmentManager.beginTransaction()
            // The removal and the show are committed together by show(ft, TAG), so no frame
            // displays both dialogs.
            val prev = activity.supportFragmentManager.findFragmentByTag(TAG)
            if (prev != null) {
                ft.remove(prev)
            }

            val dialog = DialogInfo()
            dialog.show(ft, TAG)
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_finished, container)

        dialog?.setTitle("Finished")

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView()
            .findViewById<Button>(R.id.dialogFinishedOK)
            .setOnClickListener { dismiss() }
    }
}
