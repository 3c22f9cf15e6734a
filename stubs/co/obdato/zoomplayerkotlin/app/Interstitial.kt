// Stand-in for the interstitial ad (an ad service, not rebuilt here): it shows no ad and only
// logs each call.
package co.obdato.zoomplayerkotlin.app

import android.app.Activity
import android.util.Log

class Interstitial {
    fun setup(activity: Activity) {
        Log.d("Interstitial", "setup ${activity.javaClass.simpleName}")
    }

    fun show() {
        Log.d("Interstitial", "show")
    }

    fun destroy() {
        Log.d("Interstitial", "destroy")
    }
}
