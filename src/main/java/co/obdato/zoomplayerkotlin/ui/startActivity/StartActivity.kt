/*
 * Shows the start screen as a grid of action icons, asks for read permission on creation and opens
 * the activity for a tapped tile. The same actions list feeds both the adapter and the click
 * handler, so a tile's position maps straight to its action. Permission results come back through
 * onRequestPermissionsResult, which shows a toast unless the read request was granted.
 */
package co.obdato.zoomplayerkotlin.ui.startActivity

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.supporting.PermissionsManager
import co.obdato.zoomplayerkotlin.ui.favoritesActivity.FavoritesActivity
import co.obdato.zoomplayerkotlin.ui.localBrowser.LocalBrowserActivity
import co.obdato.zoomplayerkotlin.ui.settings.SettingsActivity

class StartActivity : AppCompatActivity(), ActivityCompat.OnRequestPermissionsResultCallback {
    companion object {
        const val TAG = "StartActivity"
    }
    lateinit var actionsAdapter: ActionsAdapter
    /**
     * favs is left out, so no favourites tile appears; the order here is the grid order.
     */
    private val actions
            = listOf(StartActions.local, StartActions.settings)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)

        actionsAdapter = ActionsAdapter(actions)
        findViewById<GridView>(R.id.startGridView).adapter = actionsAdapter
        val permissionsManager = PermissionsManager(this)
        permissionsManager.requestRead()
        findViewById<GridView>(R.id.startGridView).onItemClickListener =
                object : AdapterView.OnItemClickListener {
            override  fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val action = actions[position]
                when (action) {
                    StartActions.local -> LocalBrowserActivity.start(this@StartActivity)
                    StartActions.favs -> FavoritesActivity.start(this@StartActivity)
                    StartActions.settings -> SettingsActivity.start(this@StartActivity)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PermissionsManager.READ_PERMISSION_REQUEST) {
            // Granted is 0 and denied is negative, so >= 0 means granted; an empty result, as when
            // the request is cancelled, falls through to the toast.
            if (grantResults.count() > 0 && grantResults[0] >= 0) {
                return
            }
        }
        Toast.makeText(this, "Need read permissions toUs acces local videos!", Toast.LENGTH_LONG).show()
    }
}
