/*
 * Checks the repositories that sit over ZoomPlayer.database. Each repository does its work on
 * another thread, so results are collected by polling with waitUntil, by observing LiveData, or
 * through a blocking queue. Several tests call resetDatabase() in the middle and then build new
 * repositories, to show that rows written before are still read back. Other tests cover several
 * threads opening the database at once, and opening a version-2 file whose bookmarks table has an
 * older schema.
 */
package co.obdato.zoomplayerkotlin.models

import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.LiveData
import androidx.room.EmptyResultSetException
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.repositories.BookmarksRepository
import co.obdato.zoomplayerkotlin.repositories.RecentYTVideosRepository
import co.obdato.zoomplayerkotlin.repositories.VideoDataRepository
import co.obdato.zoomplayerkotlin.resetDatabase
import co.obdato.zoomplayerkotlin.ui.framesView.models.BookmarkData
import co.obdato.zoomplayerkotlin.waitUntil
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

/** The repositories over ZoomPlayer.database, on their own worker threads, as the app runs them. */
@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    @After fun tearDown() = resetDatabase()

    /**
     * Wraps getVideo's blocking result in a Result: a failure, such as EmptyResultSetException for
     * an unknown path, becomes a failed Result instead of an exception.
     */
    private fun video(repo: VideoDataRepository, path: String) =
        runCatching { repo.getVideo(path).subscribeOn(Schedulers.io()).blockingGet() }

    private fun <T> LiveData<T>.await(done: (T) -> Boolean): T {
        // An empty observer makes the LiveData active so it loads; the observer is never removed.
        observeForever { }
        waitUntil { value?.let(done) == true }
        // Returns the first value that satisfied done.
        return value!!
    }

    private fun bookmarks(path: String): List<BookmarkData> {
        // The callback may arrive on another thread, so a blocking queue hands the list over. If
        // nothing comes within 5 s, poll returns null and the !! fails the test.
        val got = LinkedBlockingQueue<List<BookmarkData>>()
        BookmarksRepository().getBookmarksFor(path) { got.put(it) }
        return got.poll(5, SECONDS)!!
    }

    @Test
    fun videosLoopsFavouritesAndSearchesAreStoredAndKept() {
        var repo = VideoDataRepository()
        repo.insertVideo(VideoData("/m/a.mp4").apply { lastPlaybackPosition = 4200 })
        repo.insertVideo(VideoData("/m/b.mp4"))
        // Both loops are saved with id 0 and both are stored, with new ids 1 and 2; the later
        // check expects id 2 for the 3000–4000 loop.
        repo.saveLoop(VideoLoop(0, "/m/a.mp4", 1000, 2000))
        repo.saveLoop(VideoLoop(0, "/m/a.mp4", 3000, 4000))
        waitUntil { video(repo, "/m/a.mp4").getOrNull()?.loops?.size == 2 }
        assertEquals(4200L, video(repo, "/m/a.mp4").getOrThrow().videoData.lastPlaybackPosition)
        assertTrue(video(repo, "/m/none.mp4").exceptionOrNull() is EmptyResultSetException)

        // The loop manager's Delete builds the loop from its range, without the stored id.
        repo.deleteLoop(VideoLoop(0, "/m/a.mp4", 1000, 2000))
        // The delete matches by path and range, since its id of 0 differs from the stored id.
        waitUntil { video(repo, "/m/a.mp4").getOrThrow().loops.size == 1 }
        repo.updateVideo(VideoData("/m/b.mp4").apply { favorite = true })
        assertEquals(listOf("/m/b.mp4"), repo.favoriteVideos.await { it.isNotEmpty() }.map { it.videoData.path })
        val searches = RecentYTVideosRepository()
        searches.addQuery("cats")
        searches.all.await { it.size == 1 }
        // Keeps the two queries from sharing a millisecond; the list comes back with dogs, the
        // later one, first.
        Thread.sleep(2)
        searches.addQuery("dogs")
        assertEquals(listOf("dogs", "cats"), searches.all.await { it.size == 2 }.map { it.query })

        // After the reset, fresh repositories still read back the remaining loop, the favourite
        // and both searches.
        resetDatabase()
        repo = VideoDataRepository()
        assertEquals(listOf(VideoLoop(2, "/m/a.mp4", 3000, 4000)), video(repo, "/m/a.mp4").getOrThrow().loops)
        assertEquals(listOf("/m/b.mp4"), repo.favoriteVideos.await { true }.map { it.videoData.path })
        assertEquals(2, RecentYTVideosRepository().all.await { true }.size)
    }

    @Test
    fun threadsOpeningTheDatabaseAtOnceGetTheSameOne() {
        // The open race is repeated 20 times to give overlapping calls more chances to happen.
        repeat(20) {
            resetDatabase()
            // The barrier lets all four threads call getInstance at the same moment.
            val start = CyclicBarrier(4)
            val got = arrayOfNulls<ZoomPlayerDatabase>(4)
            (0..3).map { i -> Thread { start.await(); got[i] = ZoomPlayerDatabase.getInstance(ZoomPlayer.instance) }.apply { start() } }.forEach { it.join() }
            got.forEach { assertSame(got[0], it) }
        }
    }

    @Test
    fun bookmarksAreAddedListedDeletedAndKept() {
        val repo = BookmarksRepository()
        repo.addBookmark(BookmarkData(null, "/m/a.mp4", "B", 9000, null, null))
        repo.addBookmark(BookmarkData(null, "/m/a.mp4", "A", 500, "/t/a.png", 7))
        repo.addBookmark(BookmarkData(null, "/m/b.mp4", "C", 500, null, null))
        val stored = bookmarks("/m/a.mp4")
        // A was added after B but is listed first, so the list is ordered by timestamp, not by
        // insertion.
        assertEquals(listOf("A" to 500L, "B" to 9000L), stored.map { it.title to it.timestamp })
        // A was the second row inserted, so its generated id is 2.
        assertEquals(BookmarkData(2, "/m/a.mp4", "A", 500, "/t/a.png", 7), stored[0])

        // The player deletes a bookmark it made in this session, without its id.
        repo.deleteBookmarkData(BookmarkData(null, "/m/a.mp4", "A", 500, null, null))
        // The delete matched the row although its id and thumbnail path were null.
        assertEquals(listOf("B"), bookmarks("/m/a.mp4").map { it.title })
        resetDatabase()
        assertEquals(listOf("B"), bookmarks("/m/a.mp4").map { it.title })
        assertEquals(listOf("C"), bookmarks("/m/b.mp4").map { it.title })
    }

    @Test
    fun aVersion2FileOpensAtVersion3WithItsBookmarks() {
        // A version-2 file: the other tables, and bookmarks_table as MIGRATION_1_2 made it.
        val repo = VideoDataRepository()
        repo.insertVideo(VideoData("/m/a.mp4"))
        waitUntil { video(repo, "/m/a.mp4").isSuccess }
        resetDatabase()
        // Writes the file directly with SQLite: the old bookmarks table keyed by milliseconds with
        // no id column, two rows, and version 2.
        SQLiteDatabase.openDatabase(ZoomPlayer.instance.getDatabasePath("zoomplayer.db").path, null, 0).apply {
            execSQL("DROP TABLE bookmarks_table")
            execSQL("CREATE TABLE `bookmarks_table` (`milliseconds` INTEGER NOT NULL, `assetPath` TEXT NOT NULL, `title` TEXT NOT NULL, `thumbnailPath` TEXT, `color` INTEGER, PRIMARY KEY(`milliseconds`))")
            execSQL("INSERT INTO bookmarks_table VALUES (700, '/m/a.mp4', 'one', NULL, 5), (900, '/m/b.mp4', 'two', '/t', NULL)")
            version = 2
            close()
        }

        // After the upgrade the row has id 1, its milliseconds now appear as the timestamp, and
        // its colour 5 is kept.
        assertEquals(listOf(BookmarkData(1, "/m/a.mp4", "one", 700, null, 5)), bookmarks("/m/a.mp4"))
        assertEquals(listOf("two"), bookmarks("/m/b.mp4").map { it.title })
        assertEquals(3, ZoomPlayer.database.openHelper.readableDatabase.version)
        // The videos table came through the upgrade intact.
        assertTrue(video(VideoDataRepository(), "/m/a.mp4").isSuccess)
    }
}
