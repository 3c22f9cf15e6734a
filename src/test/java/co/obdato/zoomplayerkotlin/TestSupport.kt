package co.obdato.zoomplayerkotlin

import android.os.Looper
import co.obdato.zoomplayerkotlin.models.ZoomPlayerDatabase
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Closes the database the last test opened: ZoomPlayerDatabase keeps one instance for the process,
 * while Robolectric gives each test a new application and files.
 */
fun resetDatabase() {
    val field = ZoomPlayerDatabase::class.java.getDeclaredField("instance")
    field.isAccessible = true
    (field.get(null) as ZoomPlayerDatabase?)?.close()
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
