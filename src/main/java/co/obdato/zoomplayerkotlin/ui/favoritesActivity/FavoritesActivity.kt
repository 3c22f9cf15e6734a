/*
 * Lists the favorite videos in a vertical RecyclerView and refreshes the list each time the view
 * model's LiveData emits a new list.
 */
package co.obdato.zoomplayerkotlin.ui.favoritesActivity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.models.VideoMetaData

class FavoritesActivity : AppCompatActivity() {

    lateinit var favoritesAdapter: FavoritesAdapter
    lateinit var viewModel: FavoritesViewModel

    private val favoriteObserver = Observer<List<VideoMetaData>> { favoriteVideos ->
        favoritesAdapter.update(favoriteVideos)
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_favorites)

        viewModel = ViewModelProviders.of(this).get(FavoritesViewModel::class.java)
        // The observer uses favoritesAdapter before that field is assigned just below. This still
        // works because LiveData delivers only once the activity is at least STARTED, which
        // happens after onCreate returns.
        viewModel.favoriteVideos.observe(this, favoriteObserver)

        favoritesAdapter = FavoritesAdapter { favoriteVideo ->
        }
        findViewById<RecyclerView>(R.id.favoritesRV).adapter = favoritesAdapter
        findViewById<RecyclerView>(R.id.favoritesRV).layoutManager = LinearLayoutManager(this)
    }

    companion object {
        const val TAG = "FavoritesActivity"
        /**
         * Starts this screen with an explicit intent; it takes no extras.
         */
        fun start(activity: AppCompatActivity) = activity.startActivity(Intent(activity, FavoritesActivity::class.java))
    }

}
