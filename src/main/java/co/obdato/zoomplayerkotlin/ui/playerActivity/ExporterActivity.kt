/*
 * Gives implementing classes a default exportLoop that passes its arguments unchanged to
 * DialogExportLoop.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity

import androidx.appcompat.app.AppCompatActivity
import co.obdato.zoomplayerkotlin.ui.framesView.models.CMTimeRange

interface ExporterActivity {

    fun exportLoop(activity: AppCompatActivity, path: String?, timeRange: CMTimeRange) {

        DialogExportLoop.exportLoop(activity, path, timeRange)
    }

}
