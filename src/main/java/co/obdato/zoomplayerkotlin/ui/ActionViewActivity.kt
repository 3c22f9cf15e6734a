/*
 * Opens a video handed to the app from outside: on each resume the intent is checked for a path,
 * the path's metadata is loaded, and when it arrives a player activity is started. PlayerViewModel
 * extracts the path, LocalVideosViewModel publishes metadata through videoMetaLiveData, and
 * PlayerActivityFactory picks the player. onPause undoes the resume work, so the two stay paired.
 */
package co.obdato.zoomplayerkotlin.ui

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.models.VideoMetaData
import co.obdato.zoomplayerkotlin.ui.localBrowser.LocalVideosViewModel
import co.obdato.zoomplayerkotlin.ui.playerActivity.PlayerViewModel

class ActionViewActivity : AppCompatActivity() {

    companion object {
        val TAG = "ActionViewAct"
    }

    private lateinit var videosViewModel: LocalVideosViewModel
    private lateinit var viewModel: PlayerViewModel
    /**
     * Null is skipped because onPause sets null into the live data before detaching.
     */
    private val videoMetaLiveObserver: Observer<VideoMetaData?> = Observer {
        if (it != null) {
            ZoomPlayer.interstitial.show()
            // Reset the intent so the same action is not handled again on resume
            intent.replaceExtras(Bundle())
            intent.action = ""
            intent.data = null
            intent.flags = 0
            PlayerActivityFactory.openPlayerActivity(this, it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onResume() {
        super.onResume()
        checkIntents()
    }

    private fun checkIntents() {
        // Runs on every resume; both view models come from this activity's store, so the observer
        // is re-added after onPause removed it.
        viewModel = ViewModelProviders.of(this).get(PlayerViewModel::class.java)
        videosViewModel = ViewModelProviders.of(this).get(LocalVideosViewModel::class.java)
        videosViewModel.videoMetaLiveData.observe(this, videoMetaLiveObserver)

        val videoPath = viewModel.checkForActionView(intent, this)

        if (videoPath == null) {
            finish()
        } else {
            videosViewModel.getVideo(videoPath)
        }
        Log.d(TAG, "checkIntents, $videoPath")
    }

    override fun onPause() {
        super.onPause()

        videosViewModel.videoMetaLiveData.value = null
        videosViewModel.videoMetaLiveData.removeObservers(this)
        videosViewModel.dispose()
    }
}
