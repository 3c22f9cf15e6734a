// Stand-in for the Firebase Analytics service (no working Firebase package is served): it sends
// nothing, it keeps each event (name and params) in `events` and logs it.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    val events = mutableListOf<Pair<String, Bundle?>>()

    fun logEvent(name: String, params: Bundle?) {
        events.add(Pair(name, params))
        Log.i("FirebaseAnalytics", "event $name $params")
    }

    companion object {
        val instance = FirebaseAnalytics()
    }
}
