package co.obdato.zoomplayerkotlin

import android.os.Looper
import co.obdato.zoomplayerkotlin.models.ZoomPlayerDatabase
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Closes the database the last test opened: ZoomPlayerDatabase keeps one instance for the process,
 * while Robolectric gives each test a new application and files. It is opened here first: a first
 * open still running on a worker thread (a screen's bookmark query) takes the open helper's lock and
 * then Room's close lock, the reverse of close(), and the two would deadlock.
 */
fun resetDatabase() {
    val field = ZoomPlayerDatabase::class.java.getDeclaredField("instance")
    field.isAccessible = true
    (field.get(null) as ZoomPlayerDatabase?)?.run { openHelper.writableDatabase; close() }
    field.set(null, null)
}

/**
 * Runs the main looper until `done` holds, while worker threads (DBThread, AsyncTask, Rx) finish.
 */
fun waitUntil(seconds: Int = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("condition not met in $seconds s")
}

/**
 * A real video made with ffmpeg: a test picture with a tone, a key frame each second and no
 * B-frames, as a phone camera writes.
 */
fun makeVideo(dir: File, name: String, seconds: Int): File {
    val f = File(dir, name)
    val p = ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=$seconds:size=160x120:rate=10",
        "-f", "lavfi", "-i", "sine=duration=$seconds", "-pix_fmt", "yuv420p", "-g", "10", "-bf", "0", f.path).inheritIO().start()
    assertEquals(0, p.waitFor())
    return f
}
