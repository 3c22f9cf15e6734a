/*
 * Checks that the favorites screen lists the videos marked through the player's view model, and
 * that a tap on a row reaches the adapter's callback. Two records are inserted through the
 * repository first. Each is then marked the way a browser tap leads to it: a LocalVideosViewModel
 * lookup, then a PlayerViewModel given the record in a "videoData" extra, then setFavorite. The
 * list is measured and laid out by hand until its row titles match the expected set. After the
 * test, the process-wide database is closed and cleared.
 */
package co.obdato.zoomplayerkotlin.ui

import android.content.Intent
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.models.VideoData
import co.obdato.zoomplayerkotlin.repositories.VideoDataRepository
import co.obdato.zoomplayerkotlin.resetDatabase
import co.obdato.zoomplayerkotlin.ui.favoritesActivity.FavoritesActivity
import co.obdato.zoomplayerkotlin.ui.favoritesActivity.FavoritesAdapter
import co.obdato.zoomplayerkotlin.ui.localBrowser.LocalVideosViewModel
import co.obdato.zoomplayerkotlin.ui.playerActivity.PlayerViewModel
import co.obdato.zoomplayerkotlin.waitUntil
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FavoritesActivityTest {
    @After fun tearDown() = resetDatabase()

    @Test
    fun listsTheVideosMarkedInThePlayer() {
        val app = RuntimeEnvironment.getApplication()
        val repo = VideoDataRepository()
        listOf("/m/a.mp4", "/m/b.mp4").forEach { repo.insertVideo(VideoData(it)) }
        // The getVideo call fails with an error when no row matches. onErrorReturnItem(false)
        // turns that failure into false, so waitUntil keeps polling until the second path's row
        // can be read.
        waitUntil { repo.getVideo("/m/b.mp4").subscribeOn(Schedulers.io()).map { true }.onErrorReturnItem(false).blockingGet() }
        fun markInPlayer(path: String) {
            // As the browser opens a video: looked up, then handed to the player in "videoData".
            val browser = LocalVideosViewModel(app).apply { getVideo(path) }
            waitUntil { browser.videoMetaLiveData.value != null }
            // checkForLink gets the same extra the browser's intent carries, so setFavorite then
            // works on the looked-up record.
            PlayerViewModel(app).apply { checkForLink(Intent().putExtra("videoData", browser.videoMetaLiveData.value)) }.setFavorite()
        }

        val list = Robolectric.buildActivity(FavoritesActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.favoritesRV)
        fun shown(): Set<String> {
            // Measuring and laying out at a fixed 1080×1920 makes the RecyclerView build rows for
            // the adapter's current items. Returning a set means row order does not matter to the
            // checks.
            list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.cellFavoriteTitle).text.toString() }.toSet()
        }
        markInPlayer("/m/a.mp4")
        // waitUntil runs the main looper between polls, so the favorites query's result can reach
        // the adapter.
        waitUntil { shown() == setOf("/m/a.mp4") }
        markInPlayer("/m/b.mp4")
        waitUntil { shown() == setOf("/m/a.mp4", "/m/b.mp4") }

        // A tap on a row hands that row's video to the adapter's callback.
        val favorites = (list.adapter as FavoritesAdapter).favoriteVideos
        val tapped = mutableListOf<String>()
        // A new adapter with the same items gives a callback the test can record. shown() lays the
        // list out again so that row 1 exists to be clicked.
        list.adapter = FavoritesAdapter { tapped += it.videoData.path }.apply { update(favorites) }
        shown()
        list.getChildAt(1).performClick()
        // The expected path is read from favorites[1] rather than fixed, since the order of the
        // rows is never asserted.
        assertEquals(listOf(favorites[1].videoData.path), tapped)
    }
}
