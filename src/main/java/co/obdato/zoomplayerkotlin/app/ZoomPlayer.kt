/*
 * The Application object stores itself in onCreate so that static members can reach a Context. The
 * database and packageName read that stored instance, and preferences is given it as its context.
 */
package co.obdato.zoomplayerkotlin.app

import android.app.Application
import co.obdato.zoomplayerkotlin.models.ZoomPlayerDatabase
import co.obdato.zoomplayerkotlin.repositories.SharedPrefsRepository

class ZoomPlayer : Application() {

    companion object {
        lateinit var instance: ZoomPlayer
        val preferences = SharedPrefsRepository()
        val interstitial = Interstitial()

        /**
         * This reads instance, so it works only after onCreate has run; before that the lateinit
         * access throws.
         */
        val database: ZoomPlayerDatabase
            get() = ZoomPlayerDatabase.getInstance(instance)

        val packageName: String
            get() = instance.packageName

        /**
         * Puts the key together from the parts it is given, in their order.
         */
        fun getA(keyList: List<String>): String = keyList.joinToString("")
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        preferences.setContext(this)
    }
}
