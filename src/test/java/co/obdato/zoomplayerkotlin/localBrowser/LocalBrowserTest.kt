/*
 * Tests the local video browser against a fake media store. MediaStoreRows answers queries for the
 * "media" authority with rows each test sets, and ShadowMediaMetadataRetriever supplies durations
 * and frames. The tests cover the folder and video lists, folder grouping in
 * LocalVideosRepository, duration binding in recycled cells, LocalVideosViewModel's lookups and
 * dispose, the choice of player activity and a refused read permission. tearDown clears the
 * database singleton after each test.
 */
package co.obdato.zoomplayerkotlin.localBrowser

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.net.Uri
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.models.*
import co.obdato.zoomplayerkotlin.repositories.LocalVideosRepository
import co.obdato.zoomplayerkotlin.repositories.VideoDataRepository
import co.obdato.zoomplayerkotlin.ui.PlayerActivityFactory
import co.obdato.zoomplayerkotlin.resetDatabase
import co.obdato.zoomplayerkotlin.ui.localBrowser.LocalBrowserActivity
import co.obdato.zoomplayerkotlin.ui.localBrowser.LocalVideo
import co.obdato.zoomplayerkotlin.ui.localBrowser.LocalVideosViewModel
import co.obdato.zoomplayerkotlin.ui.localBrowser.VideosAdapter
import co.obdato.zoomplayerkotlin.ui.playerActivity.local.LocalPlayerActivity
import co.obdato.zoomplayerkotlin.waitUntil
import io.reactivex.schedulers.Schedulers
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource.toDataSource
import java.io.File

/** The media store (authority "media"): the rows a test puts in [rows], in the order asked for. */
class MediaStoreRows : ContentProvider() {
    /**
     * These are shared statics: a test sets rows before registering the provider, and query stores
     * the sort order it was given so that the test can check it.
     */
    companion object {
        var rows = listOf<Array<Any?>>()
        var sortOrder: String? = null
    }
    override fun onCreate() = true
    /**
     * The uri, selection and arguments are ignored: every query returns all rows unchanged under
     * the caller's projection, so each row's values must follow the columns the caller asks for,
     * in that order.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, sort: String?) =
        MatrixCursor(p).apply { sortOrder = sort; rows.forEach { addRow(it) } }
    /**
     * Nothing can be written: insert gives no uri, and delete and update report zero rows.
     */
    override fun getType(u: Uri): String? = null
    override fun insert(u: Uri, v: ContentValues?): Uri? = null
    override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class LocalBrowserTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = resetDatabase()

    /**
     * Returns the RecyclerView's attached children, which are the cells laid out so far, not the
     * adapter's whole list.
     */
    private fun cells(a: LocalBrowserActivity, fragment: Int) =
        (a.supportFragmentManager.findFragmentById(fragment)!!.view as RecyclerView).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) as ViewGroup } }

    private fun text(v: ViewGroup, id: Int) = v.findViewById<TextView>(id).text.toString()
    /**
     * True once the cell's image view has a drawable, which means its thumbnail was set.
     */
    private fun thumb(v: ViewGroup, id: Int) = v.findViewById<ImageView>(id).drawable != null

    @Test
    fun listsFoldersShowsAFolderAndOpensAVideo() {
        val paths = listOf("/sdcard/Movies/walk.mp4", "/sdcard/DCIM/cat.mp4", "/sdcard/Movies/run.mp4")
        // Each row holds path, folder name, date and file name; the dates run 1700, 1699, 1698, so
        // the rows come newest first.
        MediaStoreRows.rows = paths.mapIndexed { i, p -> arrayOf<Any?>(p, File(p).parentFile!!.name, "${1700 - i}", File(p).name) }
        Robolectric.setupContentProvider(MediaStoreRows::class.java, "media")
        paths.forEach {
            val uri = Uri.fromFile(File(it))
            // Every path gets a 12400 ms duration, which the cells show as "12s".
            ShadowMediaMetadataRetriever.addMetadata(toDataSource(app, uri), METADATA_KEY_DURATION, "12400")
            // the shadow's getFrameAtTime() reads the frame stored at 1 µs
            ShadowMediaMetadataRetriever.addFrame(app, uri, 1, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888))
        }
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        val controller = Robolectric.buildActivity(LocalBrowserActivity::class.java, Intent(app, LocalBrowserActivity::class.java)).setup()
        val a = controller.get()
        // Back from the player (paused and resumed), no observer is left behind.
        val observers = (a.lifecycle as LifecycleRegistry).observerCount
        repeat(2) { controller.pause().resume() }
        assertEquals(observers, (a.lifecycle as LifecycleRegistry).observerCount)

        waitUntil { cells(a, R.id.fragmentDirectories).let { it.size == 3 && it.all { c -> thumb(c, R.id.cellDirectoryThumbIV) } } }
        // All videos comes first, and the folders follow by path (DCIM before Movies) rather than
        // in the rows' date order.
        assertEquals(listOf("All videos: 3 videos", "DCIM: 1 videos", "Movies: 2 videos"),
            cells(a, R.id.fragmentDirectories).map { text(it, R.id.cellDirectoryFolderTV) + ": " + text(it, R.id.cellDirectoryVideosCountTV) })
        assertTrue(a.fragmentVideos.isHidden)

        // Index 2 is Movies, whose two videos keep the store's order: walk (1700) before run
        // (1698).
        cells(a, R.id.fragmentDirectories)[2].performClick()
        waitUntil { cells(a, R.id.fragmentVideos).let { it.size == 2 && it.all { c -> thumb(c, R.id.browser_cell_thumb) && text(c, R.id.browser_cell_duration) != "" } } }
        assertEquals(listOf("walk.mp4 12s", "run.mp4 12s"),
            cells(a, R.id.fragmentVideos).map { text(it, R.id.browser_cell_title) + " " + text(it, R.id.browser_cell_duration) })
        assertEquals("Movies", a.findViewById<TextView>(R.id.browser_title).text)
        assertTrue(a.fragmentDirectories.isHidden)

        // Index 1 in the Movies list is run.mp4, which is paths[2].
        cells(a, R.id.fragmentVideos)[1].performClick()
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        val started = shadowOf(a).nextStartedActivity
        assertEquals(LocalPlayerActivity::class.java.name, started.component!!.className)
        assertEquals(paths[2], (started.getSerializableExtra("videoData") as VideoMetaData).videoData.path)
        // Opening a video also stores it with a nonzero lastTimePlayed; onErrorReturnItem turns a
        // failed lookup into an empty record with 0, so the loop keeps polling.
        waitUntil { ZoomPlayer.database.videoDataDao().getVideo(paths[2]).subscribeOn(Schedulers.io()).onErrorReturnItem(VideoMetaData()).blockingGet().videoData.lastTimePlayed > 0 }

        // The first back press returns from the videos to the folders, and the idle lets that
        // fragment change run; the second press finishes the activity.
        a.onBackPressed()
        shadowOf(a.mainLooper).idle()
        assertTrue(a.fragmentDirectories.isVisible && a.fragmentVideos.isHidden)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun videosGroupByFolderUnderAllVideosSkippingUnreadableRows() {
        // The row for 3.mp4 has no name and the row for x.mp4 has no path, and both are expected
        // to be dropped; 7.mp4 has no date yet is kept.
        MediaStoreRows.rows = listOf(arrayOf<Any?>("/m/B/1.mp4", "B", "1700", "1.mp4"), arrayOf("/m/A/2.mp4", "A", "1600", "2.mp4"),
            arrayOf("/m/B/3.mp4", "B", "1500", null), arrayOf("/m/B/5.mp4", "B", "1300", "5.mp4"),
            arrayOf(null, null, "1200", "x.mp4"), arrayOf("/m/A/6.mp4", "A", "1100", "6.mp4"), arrayOf("/m/A/7.mp4", "A", null, "7.mp4"))
        Robolectric.setupContentProvider(MediaStoreRows::class.java, "media")
        // value is read at once, so the LiveData must already be filled when getDirectories
        // returns.
        val dirs = LocalVideosRepository().getDirectories(app).value!!
        assertEquals("DATE_MODIFIED DESC", MediaStoreRows.sortOrder)
        // The All entry has an empty absPath and lists every kept video in store order; each
        // folder is the file's parent path, so /m/A holds 2, 6 and 7.
        assertEquals(listOf(":1.mp4,2.mp4,5.mp4,6.mp4,7.mp4", "/m/A:2.mp4,6.mp4,7.mp4", "/m/B:1.mp4,5.mp4"), dirs.map { d -> d.absPath + ":" + d.localVideos.joinToString(",") { it.name } })
        // Dates are in seconds in the store and in milliseconds on LocalVideo, so 1700 becomes
        // 1700000.
        assertEquals(1700000L, dirs[0].localVideos[0].date)
    }

    @Test
    fun aCellRecycledBeforeItsDurationArrivesShowsNoneOfTheOldVideo() {
        val uri = Uri.fromFile(File("/m/long.mp4"))
        ShadowMediaMetadataRetriever.addMetadata(toDataSource(app, uri), METADATA_KEY_DURATION, "12400")
        // Only long.mp4 has a duration in the shadow, so unreadable.mp4's lookup yields nothing to
        // show.
        val adapter = VideosAdapter(listOf(LocalVideo("/m/long.mp4", "long.mp4", 0), LocalVideo("/m/unreadable.mp4", "unreadable.mp4", 0)))
        val holder = adapter.onCreateViewHolder(FrameLayout(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()), 0)
        // One holder is bound to one video and then the other, as RecyclerView does when it reuses
        // a cell before a lookup ends.
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        val duration = { text(holder.itemView as ViewGroup, R.id.browser_cell_duration) }
        // runCatching lets this wait time out, because no duration should ever appear; the 2 s
        // give long.mp4's late result the chance to land in the wrong cell.
        runCatching { waitUntil(2) { duration() != "" } }
        assertEquals("unreadable.mp4 ", text(holder.itemView as ViewGroup, R.id.browser_cell_title) + " " + duration())
        // Rebound after the other video's duration showed, it shows none either.
        adapter.onBindViewHolder(holder, 0)
        waitUntil { duration() == "12s" }
        // Binding the unreadable video again must clear "12s" at once, so the check is made with
        // no wait.
        adapter.onBindViewHolder(holder, 1)
        assertEquals("", duration())
    }

    @Test
    fun aNewVideoIsHandedOnAsStoredAndDisposeCancelsEveryLookup() {
        val vm = LocalVideosViewModel(app)
        // Two lookups start and are disposed before either can finish; the value must stay null
        // through the 2 s wait, which runCatching lets time out.
        vm.getVideo("/m/a.mp4")
        vm.getVideo("/m/b.mp4")
        vm.dispose()
        runCatching { waitUntil(2) { vm.videoMetaLiveData.value != null } }
        assertNull(vm.videoMetaLiveData.value)

        // After dispose, a new lookup still works: a path with no stored record yields one with a
        // set lastTimePlayed, and the poll below waits until the repository holds it.
        vm.getVideo("/m/c.mp4")
        waitUntil { vm.videoMetaLiveData.value != null }
        assertTrue(vm.videoMetaLiveData.value!!.videoData.lastTimePlayed > 0)
        waitUntil { VideoDataRepository().getVideo("/m/c.mp4").subscribeOn(Schedulers.io()).map { true }.onErrorReturnItem(false).blockingGet() }
    }

    @Test
    fun playerChoiceFollowsAccuracyAndPath() {
        val a = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
        // Sets the accuracy preference, opens the path and returns the simple class name of the
        // started activity.
        fun open(path: String, accurate: Boolean): String {
            ZoomPlayer.preferences.accuracy = accurate
            PlayerActivityFactory.openPlayerActivity(a, VideoMetaData(VideoData(path)))
            return shadowOf(a).nextStartedActivity.component!!.className.substringAfterLast('.')
        }
        // Only accuracy on with an .mp4 path opens LocalPlayerActivity, while .avi, .wmv or
        // accuracy off open LegacyPlayerActivity.
        assertEquals(listOf("LocalPlayerActivity", "LegacyPlayerActivity", "LegacyPlayerActivity", "LegacyPlayerActivity"),
            listOf(open("/m/a.mp4", true), open("/m/a.avi", true), open("/m/a.wmv", true), open("/m/a.mp4", false)))
    }

    @Test
    fun refusedReadAccessSaysSoAndCloses() {
        val a = Robolectric.buildActivity(LocalBrowserActivity::class.java).setup().get()
        // The grant result -1 is PackageManager.PERMISSION_DENIED, and the main looper is idled
        // before the snackbar is read.
        a.onRequestPermissionsResult(138, arrayOf(READ_EXTERNAL_STORAGE), intArrayOf(-1))
        shadowOf(a.mainLooper).idle()
        val snackbar = a.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertTrue(snackbar.text.startsWith("Need read permissions"))
        assertTrue(a.isFinishing)
    }
}
