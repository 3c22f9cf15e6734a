package co.obdato.zoomplayerkotlin.player

import android.Manifest
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import co.obdato.zoomplayerkotlin.models.VideoMetaData
import co.obdato.zoomplayerkotlin.ui.PlayerActivityFactory
import co.obdato.zoomplayerkotlin.ui.localBrowser.LocalVideosViewModel
import co.obdato.zoomplayerkotlin.ui.startActivity.StartActivity
import co.obdato.zoomplayerkotlin.waitUntil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Moves the clock that ExoPlayer and the shadow MediaPlayer play by, in 10 ms steps, while their threads run. */
fun advance(ms: Long) = repeat((ms / 10).toInt()) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(2)
}

fun until(done: () -> Boolean) = waitUntil { advance(10); done() }

/** The browser's tap on a video: its record looked up, or created and stored. */
fun browse(path: String): VideoMetaData {
    val vm = LocalVideosViewModel(RuntimeEnvironment.getApplication())
    vm.getVideo(path)
    waitUntil { vm.videoMetaLiveData.value != null }
    return vm.videoMetaLiveData.value!!
}

/** Opens the record as the browser does and builds the player activity from the intent sent. */
@Suppress("UNCHECKED_CAST")
fun <T : AppCompatActivity> open(data: VideoMetaData): ActivityController<T> {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    val host = Robolectric.buildActivity(StartActivity::class.java).setup().get()
    PlayerActivityFactory.openPlayerActivity(host, data)
    val intent = shadowOf(host).nextStartedActivity
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()
}

/** Two fingers spread apart on the view. */
fun pinch(view: View) {
    val t = android.os.SystemClock.uptimeMillis()
    fun event(action: Int, vararg xs: Float) = MotionEvent.obtain(t, t, action, xs.size,
        Array(xs.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } },
        Array(xs.size) { MotionEvent.PointerCoords().apply { x = xs[it]; y = 500f; pressure = 1f; size = 1f } },
        0, 0, 1f, 1f, 0, 0, 0, 0)
    view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 300f))
    view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl 8), 300f, 500f))
    for (i in 1..5) view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 300f - i * 40, 500f + i * 40))
    view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP or (1 shl 8), 100f, 700f))
    view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 100f))
}
