/*
 * Shows a time range's start, end and length in seconds, with OK and Cancel buttons that report
 * back through two lambdas. Build it only through show(), which sets the range before the dialog
 * is shown so onViewCreated can read it. OK runs callback and then disables itself, so later taps
 * do nothing, but the dialog stays open; showSpinner can then reveal a spinner. Cancel runs
 * cancelCallback and then dismisses the dialog.
 */
package co.obdato.zoomplayerkotlin.ui.dialogtrimmer

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.ui.framesView.models.CMTimeRange

class DialogVideoTrimmer : DialogFragment() {

    /**
     * show() does not set either lambda, so the caller must assign both before a button is tapped,
     * or the tap throws UninitializedPropertyAccessException.
     */
    lateinit var callback: () -> Unit
    lateinit var cancelCallback: () -> Unit
    /**
     * Set by show(). A dialog the system recreates has none, and onViewCreated closes it.
     */
    lateinit var timeRange: CMTimeRange

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_trimmer, container)
        dialog?.setTitle("Video Trimmer")
        return view
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated by the system (e.g. on rotation) without its range and callbacks: close it.
        if (!::timeRange.isInitialized) {
            dismiss()
            return
        }
        val trimProg = requireView().findViewById<ProgressBar>(R.id.trimProgress)
        trimProg.max = 100
        val cancelButton = requireView().findViewById<Button>(R.id.trimCancel)
        cancelButton.setOnClickListener {
            cancelCallback()
            dismiss()
        }
        val okButton = requireView().findViewById<Button>(R.id.trimOk)
        okButton.setOnClickListener {
            Log.d(TAG, "trimOK")
            callback()
            okButton.isEnabled = false
        }
        // Range bounds are in milliseconds; shown in seconds
        val startTime = timeRange.start / 1000.0
        val endTime = timeRange.end / 1000.0
        // The format receives start, end and length in that order; for example, a range of 1500 to
        // 4000 ms gives 1.5, 4.0 and 2.5.
        requireView().findViewById<TextView>(R.id.trimVideoInfo).text = String.format(getString(R.string.trim_video_info), startTime, endTime, endTime - startTime)
    }

    /**
     * requireView throws IllegalStateException if this is called before the view exists or after
     * it is destroyed.
     */
    fun showSpinner() {
        val spinner = requireView().findViewById<ProgressBar>(R.id.trimmSpinner)
        spinner.visibility = View.VISIBLE
    }

    companion object {
        const val TAG = "DialogVideoTrimmer"

        fun show(activity: AppCompatActivity, timeRange: CMTimeRange): DialogVideoTrimmer {
            val ft = activity.supportFragmentManager.beginTransaction()
            val prev = activity.supportFragmentManager.findFragmentByTag(TAG)
            if (prev != null) {
                // The removal goes into the same transaction as the new dialog, so only one dialog
                // under TAG is left after the commit.
                ft.remove(prev)
            }
            val dialog = DialogVideoTrimmer()
            // Back presses and taps outside do not close it, so it closes only through Cancel or a
            // call to dismiss.
            dialog.isCancelable = false
            dialog.timeRange = timeRange
            dialog.show(ft, TAG)
            return dialog
        }
    }
}
