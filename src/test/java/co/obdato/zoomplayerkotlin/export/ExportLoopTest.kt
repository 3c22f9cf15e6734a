/*
 * Tests loop export end to end, with videos made by ffmpeg and results checked by ffprobe. It
 * covers the player screen's export buttons and trimmer dialog, Cancel, a failed cut and dialogs
 * rebuilt by recreation. It also checks VideoCutter's choice between copying and re-encoding, and
 * the output name from FilesRepo. The tests wait on work off the main thread through waitUntil,
 * and tearDown drops the shared database instance after each test.
 */
package co.obdato.zoomplayerkotlin.export

import co.obdato.zoomplayerkotlin.makeVideo
import android.Manifest
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.models.VideoCutter
import co.obdato.zoomplayerkotlin.models.VideoCutterState
import co.obdato.zoomplayerkotlin.models.VideoData
import co.obdato.zoomplayerkotlin.models.VideoLoop
import co.obdato.zoomplayerkotlin.models.VideoMetaData
import co.obdato.zoomplayerkotlin.player.PlaybackState
import co.obdato.zoomplayerkotlin.repositories.FilesRepo
import co.obdato.zoomplayerkotlin.resetDatabase
import co.obdato.zoomplayerkotlin.ui.dialogtrimmer.DialogVideoTrimmer
import co.obdato.zoomplayerkotlin.ui.framesView.models.CMTimeRange
import co.obdato.zoomplayerkotlin.ui.playerActivity.DialogInfo
import co.obdato.zoomplayerkotlin.ui.playerActivity.controls.LayoutControls
import co.obdato.zoomplayerkotlin.ui.playerActivity.local.LocalPlayerActivity
import co.obdato.zoomplayerkotlin.ui.playerActivity.widgets.DialogLongPress
import co.obdato.zoomplayerkotlin.ui.startActivity.StartActivity
import co.obdato.zoomplayerkotlin.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/** One ffprobe value, e.g. probe(f, "format=duration"). */
private fun probe(f: File, entry: String, vararg select: String): String =
    ProcessBuilder(listOf("ffprobe", "-v", "error") + select + listOf("-show_entries", entry, "-of", "csv=p=0", f.path))
        .start().inputStream.bufferedReader().readText().trim()

@RunWith(RobolectricTestRunner::class)
class ExportLoopTest {
    // TemporaryFolder removes the generated clips and output folders after each test.
    @get:Rule val tmp = TemporaryFolder()

    @After fun tearDown() = resetDatabase()

    @Test
    fun loopIsCutIntoMoviesCancelDeletesItAndAFailedCutSaysSo() {
        val src = makeVideo(tmp.root, "clip.mp4", 8)
        val app = RuntimeEnvironment.getApplication()
        // Export needs both grants and mounted storage, since loopFilePath returns null when
        // storage is not mounted, as the last test shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // One saved loop runs from 2000 to 5000 ms on the 8 s clip; the trimmer text and the 3.0 s
        // output below follow from it.
        val meta = VideoMetaData(VideoData(src.path), listOf(VideoLoop(1, src.path, 2000, 5000)))
        val intent = Intent(app, LocalPlayerActivity::class.java).putExtra("videoData", meta)
            .putExtra("previousActivityName", "LocalBrowserActivity")
        val controller = Robolectric.buildActivity(LocalPlayerActivity::class.java, intent).setup()
        val activity = controller.get()
        val fm = activity.supportFragmentManager
        // The saved loop is on the time slider once the player knows the duration.
        waitUntil { activity.findViewById<LayoutControls>(R.id.layoutControls).layoutBottomControls.loopRange == CMTimeRange(2000, 5000) }
        // These are lambdas rather than values because the dialogs come and go: each call looks
        // the fragment up by tag again and gives null while none is shown.
        val trimmer = { fm.findFragmentByTag(DialogVideoTrimmer.TAG)?.view }
        val info = { fm.findFragmentByTag(DialogInfo.TAG)?.view?.findViewById<TextView>(R.id.dialogInfoTV)?.text?.toString() }
        // Taps an export button, waits for the trimmer, checks that it shows the loop's range
        // (5.00 − 2.00 = 3.00 s) and answers with the given button.
        fun export(button: Int, answer: Int) {
            activity.findViewById<View>(button).performClick()
            waitUntil { trimmer() != null }
            assertEquals("From 2.00 s to 5.00 s (3.00 s)", trimmer()!!.findViewById<TextView>(R.id.trimVideoInfo).text)
            trimmer()!!.findViewById<View>(answer).performClick()
        }

        // The loop manager's export button, OK: the span is cut into Movies/ZoomPlayer.
        val out = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "ZoomPlayer/clip_2000_5000.mp4")
        // The output is named after the source's base name plus the loop's start and end in ms,
        // under Movies/ZoomPlayer.
        export(R.id.abManagerExportLoop, R.id.trimOk)
        // Cutting takes real time, hence the 30 s wait for the info dialog that reports the end.
        waitUntil(30) { info() != null }
        assertEquals("Finished\n${out.path}", info())
        assertEquals(null, trimmer())
        // ffprobe reads the written file, which is about 3 s long within 0.1 s and still h264,
        // because an .mp4 source is stream-copied.
        assertEquals(3.0, probe(out, "format=duration").toDouble(), 0.1)
        assertEquals("h264", probe(out, "stream=codec_name", "-select_streams", "v"))

        // The top bar's export button, Cancel: the file is deleted.
        export(R.id.topLayoutExport, R.id.trimCancel)
        // Cancel closes the trimmer, and the file exported above must then be gone.
        waitUntil { trimmer() == null }
        assertFalse(out.exists())

        // A cut that fails (the source is gone) says so.
        src.delete()
        // With the source deleted, the cut has no input, so the info dialog carries the error text
        // and the trimmer is dismissed.
        export(R.id.topLayoutExport, R.id.trimOk)
        waitUntil(30) { info() == "Error exporting loop :(" }
        assertEquals(null, trimmer())

        // Turning the device recreates the screen: the message is shown again, and the trimmer,
        // without its range and callbacks, closes.
        activity.findViewById<View>(R.id.topLayoutExport).performClick()
        waitUntil { trimmer() != null }
        // recreate() destroys and rebuilds the activity as a rotation would, and the new fragment
        // manager restores the dialogs from saved state.
        val turned = controller.recreate().get().supportFragmentManager
        waitUntil { turned.findFragmentByTag(DialogVideoTrimmer.TAG) == null }
        waitUntil { turned.findFragmentByTag(DialogInfo.TAG)?.view
            ?.findViewById<TextView>(R.id.dialogInfoTV)?.text?.toString() == "Error exporting loop :(" }
    }

    @Test
    fun aLongPressDialogReplacesTheOneShownAndClosesWhenRebuilt() {
        val controller = Robolectric.buildActivity(StartActivity::class.java).setup()
        val activity = controller.get()
        // The dialog is shown twice, each time followed by executePendingTransactions so that the
        // second show finds the first dialog already added; only one may remain.
        repeat(2) {
            DialogLongPress.show(activity, PlaybackState.default(), CMTimeRange(2000, 5000), {}, {})
            activity.fragmentManager.executePendingTransactions()
        }
        assertEquals(1, activity.fragmentManager.fragments.count { it is DialogLongPress })
        // Turned sideways, the rebuilt dialog has no state or callbacks and closes.
        val turned = controller.recreate().get().fragmentManager
        turned.executePendingTransactions()
        assertEquals(0, turned.fragments.count { it is DialogLongPress })
    }

    @Test
    fun theSourceContainerChoosesCopyOrReEncodeInBothModes() {
        // mp4 is stream-copied (h264 stays); mov and mkv are re-encoded to mpeg4. Only the
        // extension counts: a "movie" in the name is not a .mov.
        for ((name, codec) in listOf("clip.mp4" to "h264", "movie.mp4" to "h264", "clip.mov" to "mpeg4", "clip.mkv" to "mpeg4")) {
            val src = makeVideo(tmp.root, name, 8)
            // Each source is cut twice, once for each value of the fast flag.
            for (fast in listOf(false, true)) {
                val out = File(tmp.newFolder(), name)
                var state: VideoCutterState? = null
                // Start and end are given in microseconds here (2_000_000 to 5_000_000 is 2 to 5
                // s); the callback sets state, which the test polls for.
                VideoCutter.cutVideo(src.path, out.path, 2_000_000, 5_000_000, fast) { state = it }
                waitUntil(30) { state != null }
                // The message names the file and the mode, so a failure shows which of the eight
                // cuts broke.
                assertEquals("$name fast=$fast", VideoCutterState.done, state)
                assertEquals("$name fast=$fast", codec, probe(out, "stream=codec_name", "-select_streams", "v"))
                assertEquals("$name fast=$fast", 3.0, probe(out, "format=duration").toDouble(), 0.1)
            }
        }
    }

    @Test
    fun exportNameIsNameFromToWithTheSourceExtensionOnlyOnMountedStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "ZoomPlayer")
        // The times 1500 and 4250 go into the name as they stand; the folder is Movies/ZoomPlayer
        // and the extension comes from the source path.
        assertEquals(File(dir, "clip_1500_4250.mov").path, FilesRepo.loopFilePath("/sdcard/DCIM/clip.mov", 1500, 4250))
        // Only the extension is cut, so "clip.final" and "clip.draft" do not share one file.
        assertEquals(File(dir, "clip.final_1500_4250.mov").path, FilesRepo.loopFilePath("/sdcard/DCIM/clip.final.mov", 1500, 4250))
        // Unmounted storage gives no path at all.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED)
        assertNull(FilesRepo.loopFilePath("/sdcard/DCIM/clip.mov", 1500, 4250))
    }
}
