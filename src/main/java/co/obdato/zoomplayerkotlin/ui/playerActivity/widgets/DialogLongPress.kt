package co.obdato.zoomplayerkotlin.ui.playerActivity.widgets

import android.app.Activity
import android.app.DialogFragment
import android.app.FragmentTransaction
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.player.PlaybackState
import co.obdato.zoomplayerkotlin.ui.framesView.models.CMTimeRange

/**
 * Must be created through show(), which assigns the lateinit fields. A dialog the system recreates
 * has none, and onViewCreated closes it.
 */
class DialogLongPress : DialogFragment() {

    lateinit var callback: (PlaybackState) -> Unit
    lateinit var longPressAction: () -> Unit
    lateinit var timeRange: CMTimeRange
    lateinit var state: PlaybackState

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_long_press, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated by the system (e.g. on rotation) without its state and callbacks: close it, and
        // as it is no dialog any more, onActivityCreated leaves the closed dialog alone.
        if (!::state.isInitialized) {
            showsDialog = false
            dismiss()
            return
        }

        val currentPosition = state.position
        val duration = timeRange.duration
        // The comparison is strict, so a duration of exactly 20000 hides export.
        val isShortClip: Boolean = duration < 20000
        val isLocal: Boolean = state.localVideo

        // Export is offered only for short local clips
        val showExport: Boolean = isShortClip && isLocal
        this.view.findViewById<Button>(R.id.dialogLongPressExport).visibility =
            if (showExport) View.VISIBLE else View.GONE

        // The action runs first, then the dialog closes.
        this.view.findViewById<Button>(R.id.dialogLongPressExport).setOnClickListener {
            longPressAction()
            dismiss()
        }
    }
    companion object {
        const val tag = "DialogLongPress"
        fun show(
            activity: Activity,
            state: PlaybackState,
            timeRange: CMTimeRange,
            callback: (PlaybackState) -> Unit,
            longPressAction: () -> Unit
        ) {
            val fm = activity.fragmentManager
            val ft: FragmentTransaction = fm.beginTransaction()
            val prev = fm.findFragmentByTag(tag)
            if (prev != null) {
                ft.remove(prev)
            }
            val dialog = DialogLongPress()
            dialog.callback = callback
            dialog.timeRange = timeRange
            dialog.state = state
            dialog.longPressAction = longPressAction
            // The transaction commits any removal together with adding this dialog under its tag.
            dialog.show(ft, tag)
        }
    }
}
