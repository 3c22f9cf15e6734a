/*
 * Exports a chosen time range of a video as a separate loop file. exportLoop logs the event,
 * derives the output path from the source path and range, and opens the trimmer dialog. Confirming
 * the dialog starts the cutter, whose state callbacks drive the spinner, the dismissal and a
 * result dialog, while cancelling deletes the output path. After a successful cut, the new file is
 * announced to the media scanner so it appears in media listings.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import co.obdato.zoomplayerkotlin.models.VideoCutter
import co.obdato.zoomplayerkotlin.models.VideoCutterState
import co.obdato.zoomplayerkotlin.repositories.FilesRepo
import co.obdato.zoomplayerkotlin.supporting.Analytics
import co.obdato.zoomplayerkotlin.ui.dialogtrimmer.DialogVideoTrimmer
import co.obdato.zoomplayerkotlin.ui.framesView.models.CMTimeRange
import java.io.File

object DialogExportLoop {

    fun exportLoop(activity: AppCompatActivity, path: String?, timeRange: CMTimeRange) {
        Analytics.log(Analytics.Key.export_loop)

         // A null path ends the call after the analytics event has already been logged.
         path ?: return

        // No dialog is shown when FilesRepo returns no export path.
        FilesRepo.loopFilePath(path, timeRange.start, timeRange.end)?.let { exportPath ->

            val dialog = DialogVideoTrimmer.show(activity, timeRange)
            // Cutting starts only when the trimmer confirms. The range is in milliseconds and is
            // passed in microseconds, e.g. 1250 becomes 1250000.
            dialog.callback = {

                Log.d("LegacyPlayerAct", "dialog callback $path, $exportPath ${timeRange.start}")

                VideoCutter.cutVideo(path, exportPath,
                    timeRange.start * 1000,
                    timeRange.end * 1000,
                    stateCallback = { state -> // called to notify the status of the operation
                        Log.d("LegacyPlayerAct", "video cutter $state")

                        when (state) {
                            VideoCutterState.start -> { dialog.showSpinner() }
                            // The trimmer is dismissed before the info dialog showing the output
                            // path is opened.
                            VideoCutterState.done -> {
                                dialog.dismiss()
                                DialogInfo.show(activity,"Finished\n$exportPath")

                                // The scan result is ignored; the empty lambda only satisfies
                                // rescanFiles's signature.
                                rescanFiles(exportPath, activity, {})

                            }
                            VideoCutterState.error -> {
                                Log.e("LegacyPlayerAct", "error exporting")
                                dialog.dismiss()
                                DialogInfo.show(activity, "Error exporting loop :(")
                            }
                            else -> {}
                        }
                })
            }
            dialog.cancelCallback = {

                // delete the exported video
                FilesRepo.deleteFile(exportPath)
            }
        }
    }

    /**
     * Announces the file in two ways, through the scan-file broadcast and through
     * MediaScannerConnection, whose completion hands the scanned path to callback.
     */
    private fun rescanFiles(filename: String, ctx: Context, callback: (String) -> Unit) {

        ctx.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(filename))))

        // ask for rescan
        MediaScannerConnection.scanFile(ctx,
            arrayOf(filename), null
        ) { path, _ -> callback(path) }
    }
}
