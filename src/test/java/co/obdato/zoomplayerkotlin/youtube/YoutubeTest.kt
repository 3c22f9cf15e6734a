/*
 * Tests the YouTube side of the app: search against a local server, the recent-search history, id
 * extraction from links, and how YTPlayer drives a YouTube player. The player is a
 * java.lang.reflect.Proxy. It records loadVideo and seekToMillis calls and keeps the two listeners
 * YTPlayer registers. The test then calls those listeners the way the YouTube app would, and reads
 * what YTPlayer reports through PlayerListener and PlaybackState. The database is reset after each
 * test.
 */
package co.obdato.zoomplayerkotlin.youtube

import co.obdato.zoomplayerkotlin.player.PlaybackState
import co.obdato.zoomplayerkotlin.player.PlayerListener
import co.obdato.zoomplayerkotlin.player.YTPlayer
import co.obdato.zoomplayerkotlin.repositories.RecentYTVideosRepository
import co.obdato.zoomplayerkotlin.repositories.youtube.LinkExtractor.extractYoutubeId
import co.obdato.zoomplayerkotlin.repositories.youtube.YoutubeRepository
import co.obdato.zoomplayerkotlin.repositories.youtube.YoutubeResponse
import co.obdato.zoomplayerkotlin.resetDatabase
import co.obdato.zoomplayerkotlin.waitUntil
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayer.ErrorReason
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import youtubedata.YoutubeDataServer
import android.os.Looper
import java.lang.reflect.Proxy
import java.time.Duration
import java.nio.file.Paths
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class YoutubeTest {
    @After fun tearDown() = resetDatabase()

    @Test
    fun searchHandsOverTheMatchingVideosAtMostMaxAndAnErrorForANon2xxReply() {
        // Port 0 lets the server take any free port. The catalogue path is resolved against the
        // directory the tests run in.
        val server = YoutubeDataServer.start(0, Paths.get("../stubs/youtubedata/catalogue.tsv"))
        try {
            val base = "http://127.0.0.1:${server.address.port}/"
            var reply: Pair<YoutubeResponse?, Throwable?>? = null
            // The reply is stored as a (response, error) pair, so a non-null pair tells waitUntil
            // that the callback came. With a max of 2, only the first two matching entries are
            // expected.
            YoutubeRepository.search(base, "guitar", 2) { r, e -> reply = r to e }
            waitUntil { reply != null }
            val items = reply!!.first!!.items
            assertEquals(listOf("gtr00000001", "gtr00000002"), items.map { it.id.videoId })
            assertEquals("Beginner Guitar Lesson: First Three Chords", items[0].snippet.title)
            assertEquals("https://img.example.com/vi/gtr00000002/high.jpg", items[1].snippet.thumbnails.high.url)

            reply = null
            // A base URL under an unknown path makes the server answer 404. The callback then gets
            // a null response and an error whose message carries the code.
            YoutubeRepository.search(base + "gone/", "guitar", 2) { r, e -> reply = r to e }
            waitUntil { reply != null }
            assertNull(reply!!.first)
            assertEquals("response is not successful, code: 404", reply!!.second!!.message)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun recentSearchesAreListedNewestFirst() {
        val repo = RecentYTVideosRepository()
        var list = listOf<String>()
        // observeForever keeps the LiveData active without a lifecycle owner, so every change
        // rewrites list.
        repo.all.observeForever { all -> list = all.map { it.query } }
        // Worked through: after guitar the list is [guitar]. After drums it is [drums, guitar].
        // Adding guitar again moves it to the front, giving [guitar, drums] with no second guitar
        // entry.
        for ((query, expected) in listOf("guitar" to listOf("guitar"), "drums" to listOf("drums", "guitar"), "guitar" to listOf("guitar", "drums"))) {
            // The short pause keeps consecutive adds apart in time.
            Thread.sleep(5)
            repo.addQuery(query)
            waitUntil { list == expected }
        }
    }

    @Test
    fun theIdComesOutOfEachOfTheFourFormsAndOtherLinksGiveNothing() {
        assertEquals("gtr00000001", extractYoutubeId("https://www.youtube.com/watch?v=gtr00000001"))
        assertEquals("gtr00000001", extractYoutubeId("https://www.youtube.com/watch?v=gtr00000001&t=42s"))
        assertEquals("gtr00000001", extractYoutubeId("http://www.youtube.com/v/gtr00000001?version=3"))
        assertEquals("gtr00000001", extractYoutubeId("http://youtu.be/gtr00000001"))
        // A query string and trailing text after the id are not taken into it.
        assertEquals("gtr00000001", extractYoutubeId("https://youtu.be/gtr00000001?t=42 shared from the app"))
        // Any link outside the four forms, and empty or blank input, gives the empty string rather
        // than null.
        assertEquals("", extractYoutubeId("https://vimeo.com/12345"))
        assertEquals("", extractYoutubeId("https://www.youtube.com/channel/chn00000001"))
        assertEquals("", extractYoutubeId(""))
        assertEquals("", extractYoutubeId("   "))
    }

    @Test
    fun followsTheYouTubePlayerAndReloadsAtMostTwiceOnAnInternalError() {
        // The player the YouTube app would hand in: 90 s long, now at 42 s.
        val loads = mutableListOf<List<Any?>>()
        val seeks = mutableListOf<Any?>()
        var now = 42000
        var playback: YouTubePlayer.PlaybackEventListener? = null
        var changes: YouTubePlayer.PlayerStateChangeListener? = null
        // Only the listed methods get answers; every other method returns null. takeIf turns the
        // result of a void method into null, so the values produced by the recording branches are
        // not returned.
        val yt = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(YouTubePlayer::class.java)) { _, m, args ->
            when (m.name) {
                "loadVideo" -> loads += args.toList()
                "setPlaybackEventListener" -> playback = args[0] as YouTubePlayer.PlaybackEventListener
                "setPlayerStateChangeListener" -> changes = args[0] as YouTubePlayer.PlayerStateChangeListener
                "getDurationMillis" -> 90000
                "getCurrentTimeMillis" -> now
                "seekToMillis" -> seeks += args[0]
                "isPlaying" -> false
                else -> null
            }.takeIf { m.returnType != Void.TYPE }
        } as YouTubePlayer
        // Synchronized because the time reports checked below arrive from a thread other than the
        // test's.
        val heard = Collections.synchronizedList(mutableListOf<String>())
        // The stored position of 12000 ms is where the video is loaded from, as the first
        // loadVideo call (id, 12000) shows.
        val state = PlaybackState.default().apply { position = 12000 }
        val player = YTPlayer(yt, "gtr00000001", state, object : PlayerListener {
            override fun onDuration(state: PlaybackState) { heard += "duration ${state.duration}" }
            override fun onPlaybackTime(millis: Long) { heard += "time $millis" }
            override fun onStateChange(state: PlaybackState) { heard += "playing ${state.isPlaying}" }
            override fun onEnd() {}
            override fun onYTError(error: ErrorReason) { heard += "error $error" }
        })
        assertEquals(listOf(listOf("gtr00000001", 12000)), loads)

        // Once the video starts, YTPlayer reads getDurationMillis and reports 90000.
        changes!!.onVideoStarted()
        assertEquals(listOf("duration 90000"), heard)
        playback!!.onPlaying()
        assertTrue(state.isPlaying)
        val end = System.currentTimeMillis() + 5000
        // The time is reported asynchronously, so the test polls for up to 5 s until the proxy's
        // 42000 has been heard. That value is also copied into state.position.
        while ("time 42000" !in heard && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals(setOf("duration 90000", "playing true", "time 42000"), heard.toSet())
        assertEquals(42000L, state.position)
        player.pause()
        // isPlaying changes only when the listener's onPaused arrives, not on the pause() call
        // itself.
        playback!!.onPaused()
        assertFalse(state.isPlaying)
        assertTrue("playing false" in heard)
        // paused, so the toggle plays; 1 s before the end forward stays put
        assertTrue(player.togglePlayPause())
        now = 89000
        // 89000 + 5000 would pass the 90000 end, so the one seek recorded is to 89000.
        player.forward(5000)
        assertEquals(listOf<Any?>(89000), seeks)

        // each reload comes 500 ms later without holding the main thread; only the last error is told
        repeat(2) {
            // Each of the first two errors posts a reload to the main looper. loads goes 1→2 and
            // then 2→3, but only after the looper is advanced 500 ms.
            changes!!.onError(ErrorReason.INTERNAL_ERROR)
            assertEquals(it + 1, loads.size)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            assertEquals(it + 2, loads.size)
        }
        // The third error triggers no reload: loads stays at 3, and this is the only error passed
        // to onYTError.
        changes!!.onError(ErrorReason.INTERNAL_ERROR)
        assertEquals(3, loads.size)
        assertEquals(listOf("error INTERNAL_ERROR"), heard.filter { it.startsWith("error") })
        player.destroy()
    }
}
