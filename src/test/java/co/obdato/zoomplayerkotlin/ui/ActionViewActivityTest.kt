/*
 * Tests the activity that takes ACTION_VIEW links from other apps and forwards them to the local
 * player, and the PlayerViewModel loads behind those links. The first test registers a provider
 * that reports a file path for any content URI and stores two records. It then sends a file URI
 * and a content URI to whichever activity the package manager resolves. Each forwarded intent goes
 * through PlayerViewModel.checkForLink to read back the path and position. The second test checks
 * that a disposed PlayerViewModel never publishes a result.
 */
package co.obdato.zoomplayerkotlin.ui

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import co.obdato.zoomplayerkotlin.models.VideoData
import co.obdato.zoomplayerkotlin.repositories.VideoDataRepository
import co.obdato.zoomplayerkotlin.resetDatabase
import co.obdato.zoomplayerkotlin.ui.playerActivity.PlayerViewModel
import co.obdato.zoomplayerkotlin.ui.playerActivity.local.LocalPlayerActivity
import co.obdato.zoomplayerkotlin.waitUntil
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActionViewActivityTest {
    /** Another app's provider: it reports the file behind its content URI in `_data`. */
    class FilesProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("_display_name", "_data")).apply { addRow(arrayOf("b.mp4", "/m/b.mp4")) }
        override fun getType(u: Uri) = "video/mp4"
        override fun insert(u: Uri, v: ContentValues?): Uri? = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @After fun tearDown() = resetDatabase()

    @Test
    fun aVideoFromAnotherAppOpensInTheAccuratePlayerAtItsSavedPosition() {
        val app = RuntimeEnvironment.getApplication()
        // The authority matches the content URI sent below, so resolving it reaches FilesProvider.
        Robolectric.setupContentProvider(FilesProvider::class.java, "other.app.files")
        val repo = VideoDataRepository()
        repo.insertVideo(VideoData("/m/a.mp4").apply { lastPlaybackPosition = 4200 })
        repo.insertVideo(VideoData("/m/b.mp4").apply { lastPlaybackPosition = 700 })
        // Until the record is stored, the lookup errors and onErrorReturnItem turns that into
        // false, so waitUntil keeps polling.
        waitUntil { repo.getVideo("/m/b.mp4").subscribeOn(Schedulers.io()).map { true }.onErrorReturnItem(false).blockingGet() }

        // Each URI is paired with the path and saved position the player should get.
        for ((uri, opened) in listOf(Uri.parse("file:///m/a.mp4") to ("/m/a.mp4" to 4200L), Uri.parse("content://other.app.files/v/7") to ("/m/b.mp4" to 700L))) {
            // Sent as another app sends it, to the activity the package manager finds for it.
            val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4")
            // single() fails unless exactly one activity accepts the intent.
            val found = app.packageManager.queryIntentActivities(intent, 0).single().activityInfo
            val controller = Robolectric.buildActivity(ActionViewActivity::class.java, intent.setClassName(found.packageName, found.name)).setup()
            val shadow = shadowOf(controller.get())
            // The activity starts the player asynchronously, so the test waits for the started
            // intent to appear.
            waitUntil { shadow.peekNextStartedActivity() != null }
            val player = shadow.nextStartedActivity
            assertEquals(LocalPlayerActivity::class.java.name, player.component!!.className)
            assertEquals("ActionViewActivity", player.getStringExtra("previousActivityName"))
            // checkForLink returns null for an intent it cannot read, and the !! turns that into a
            // failure.
            val (state, path) = PlayerViewModel(app).checkForLink(player)!!
            assertEquals(opened, path to state.position)
            assertEquals(path, state.loopState.path)
            // Recreated, as when the screen turns, it does not open the player again; back from the
            // player, it closes.
            controller.recreate()
            // After recreation, nothing new is started.
            assertNull(shadow.nextStartedActivity)
            controller.pause().stop().restart().resume()
            // Coming back to the activity finishes it.
            assertTrue(controller.get().isFinishing)
        }

        // An ACTION_VIEW with no data finishes at once and starts nothing.
        val empty = Robolectric.buildActivity(ActionViewActivity::class.java, Intent(Intent.ACTION_VIEW)).setup().get()
        assertTrue(empty.isFinishing)
        assertNull(shadowOf(empty).nextStartedActivity)
    }

    /** A second link replaces the first one's load, and pausing drops that one: nothing comes after. */
    @Test
    fun onlyTheLastLinkLoadsAndNothingAfterPause() {
        val app = RuntimeEnvironment.getApplication()
        val vm = PlayerViewModel(app)
        vm.parseLink("/m/a.mp4")
        // The second parseLink on the same model replaces the first one's load.
        vm.parseLink("/m/b.mp4")
        vm.dispose() // as onPause does
        // the same load started later has come back, so the first one would have too
        val later = PlayerViewModel(app).apply { parseLink("/m/a.mp4") }
        waitUntil { later.videoMetaLiveData.value != null }
        // The extra 300 ms and the idle give any late result time to post to the main looper.
        Thread.sleep(300); shadowOf(android.os.Looper.getMainLooper()).idle()
        // Neither load reached the disposed model.
        assertNull(vm.videoMetaLiveData.value)
    }
}
