/*
 * Shows a one-button dialog carrying a message, which is used both as the window title and as the
 * text inside the finished-dialog layout. The message lives in the fragment's arguments. show sets
 * it, replaces any fragment already under the tag and shows the dialog, after which onCreateView
 * and onViewCreated read it back.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import co.obdato.zoomplayerkotlin.R

class DialogInfo: DialogFragment() {

    companion object {

        const val TAG = "DialogInfo"

        fun show(activity: AppCompatActivity, message: String): DialogInfo {

                val ft = activity.supportFragmentManager.beginTransaction()
                val prev = activity.supportFragmentManager.findFragmentByTag(TAG)
                if (prev != null) {
                    ft.remove(prev)
                }

                val dialog = DialogInfo()
                // message is set before show() so the view callbacks can read it. It is kept in the
                // arguments, so a dialog rebuilt by the system shows it again.
                dialog.message = message
                dialog.show(ft, TAG)
                return dialog

        }
    }

    /**
     * Reading returns an empty string when no arguments were set, and each write replaces the
     * whole arguments bundle.
     */
    var message: String
        get() = arguments?.getString("message") ?: ""
        set(value) { arguments = Bundle().apply { putString("message", value) } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.dialog_finished, container)

        dialog?.setTitle(message)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is done here rather than in onCreateView because requireView only returns a view
        // once onCreateView has returned.
        val infoTV = requireView().findViewById<TextView>(R.id.dialogInfoTV)
        infoTV.text = message

        requireView().findViewById<Button>(R.id.dialogFinishedOK).setOnClickListener { dismiss() }
    }
}
