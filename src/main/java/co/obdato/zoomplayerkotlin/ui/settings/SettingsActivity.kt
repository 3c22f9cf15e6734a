/*
 * Hosts SettingsFragment as the whole content of a screen that other activities open through
 * start.
 */
package co.obdato.zoomplayerkotlin.ui.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on a first creation, because after recreation the fragment manager
        // restores the fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment()).commit()
        }
    }

    companion object {
        fun start(activity: Activity) = activity.startActivity(Intent(activity, SettingsActivity::class.java))
    }
}
