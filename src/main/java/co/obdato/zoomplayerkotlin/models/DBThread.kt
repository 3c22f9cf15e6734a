/*
 * Runs posted lambdas one after another on this thread's own looper. onLooperPrepared creates the
 * handler, and postTask creates it if it is still missing. That needs looper, so start() must
 * already have been called before posting.
 */
package co.obdato.zoomplayerkotlin.models

import android.os.Handler
import android.os.HandlerThread

class DBThread(name: String) : HandlerThread(name) {
    private var workerHandler: Handler? = null

    override fun onLooperPrepared() {
        super.onLooperPrepared()
        if (workerHandler == null) {
            workerHandler = Handler(looper)
        }
    }

    fun postTask(task: () -> Unit) {
        if (workerHandler == null) {
            workerHandler = Handler(looper)
        }
        workerHandler!!.post {
            task()
        }
    }
}
