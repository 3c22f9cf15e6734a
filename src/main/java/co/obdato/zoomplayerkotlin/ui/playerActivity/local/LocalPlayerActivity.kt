/*
 * Plays a local video in a full-screen view with pinch zoom, panning, scrubbing, speed, mute, flip
 * and loop export, all driven through a PlayerExo instance. onCreate asks for read permission and,
 * once it is granted, setupActivity attaches the control listeners, gets the view model and lets
 * checkIntents pick the first video source. That source is a viewed link, a saved state with a
 * file path from the intent, or else a default empty state that the view model's live data can
 * fill later from onResume. The player is destroyed in onPause and onStop, and its position is
 * saved in onPause so that onResume can reload the same file and seek back. Player callbacks feed
 * the layout controls, and a long press or the export action stores a loop and exports it once
 * write permission is granted.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity.local

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.extensions.getPath
import co.obdato.zoomplayerkotlin.extensions.getVideoDuration
import co.obdato.zoomplayerkotlin.models.VideoMetaData
import co.obdato.zoomplayerkotlin.player.PlaybackState
import co.obdato.zoomplayerkotlin.player.PlayerExo
import co.obdato.zoomplayerkotlin.player.PlayerListener
import co.obdato.zoomplayerkotlin.supporting.PermissionsManager
import co.obdato.zoomplayerkotlin.ui.hideSystemUI
import co.obdato.zoomplayerkotlin.ui.showSystemUI
import co.obdato.zoomplayerkotlin.ui.framesView.models.CMTimeRange
import co.obdato.zoomplayerkotlin.ui.framesView.widgets.WidgetType
import co.obdato.zoomplayerkotlin.ui.localBrowser.LocalBrowserActivity
import co.obdato.zoomplayerkotlin.ui.playerActivity.ExporterActivity
import co.obdato.zoomplayerkotlin.ui.playerActivity.PlayerViewModel
import co.obdato.zoomplayerkotlin.ui.playerActivity.VideoPlayerView
import co.obdato.zoomplayerkotlin.ui.playerActivity.controls.ControlActions
import co.obdato.zoomplayerkotlin.ui.playerActivity.controls.ControlsActions
import co.obdato.zoomplayerkotlin.ui.playerActivity.controls.LayoutControls
import co.obdato.zoomplayerkotlin.ui.playerActivity.controls.LoopOrBookmarkActions
import co.obdato.zoomplayerkotlin.ui.playerActivity.controls.TouchScaleListener
import co.obdato.zoomplayerkotlin.ui.playerActivity.legacy.LegacyPlayerActivity
import co.obdato.zoomplayerkotlin.ui.playerActivity.widgets.DialogSpeed
import co.obdato.zoomplayerkotlin.ui.playerActivity.widgets.SpeedListener
import co.obdato.zoomplayerkotlin.ui.settings.SettingsActivity
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.player_activity.*
import java.io.File

class LocalPlayerActivity : AppCompatActivity(), ActivityCompat.OnRequestPermissionsResultCallback, ExporterActivity {

    // region definitions

    companion object{
        const val TAG = "LocalPlayerActivity"

        /**
         * Puts the metadata under "videoData" and the caller's name under "previousActivityName".
         * checkIntents reads the name back into previousActName, which later decides how the back
         * and local-browser actions leave this screen.
         */
        fun startWithVideoMetaData(activity: AppCompatActivity, videoMetaData: VideoMetaData, activityName: String) {
            val intent = Intent(activity, LocalPlayerActivity::class.java)
            intent.putExtra("videoData", videoMetaData)
            intent.putExtra("previousActivityName", activityName)
            activity.startActivity(intent)
        }
    }



    private lateinit var playerView: VideoPlayerView
    private var player: PlayerExo? = null

    private var viewModel: PlayerViewModel? = null

    // property to store the video asset path
    var assetPath: String? = null

    // property to store the last playback position
    var lastPlaybackPosition: Long? = null

    /**
     * Compared with "ActionViewActivity": when they match, both back and the local action simply
     * finish this activity instead of returning through the normal stack.
     */
    private var previousActName: String? = null

    /**
     * requestRead and requestWrite returning true lets the caller go on at once; otherwise the
     * outcome comes back through onRequestPermissionsResult under the matching request code.
     */
    lateinit var permissionsManager: PermissionsManager

    //endregion

    // region lifecycle and callbacks
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds the content, so this step
        // has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.player_activity)

        playerView = findViewById(R.id.playerView)

        permissionsManager = PermissionsManager(this)
        // When permission is still pending, setup waits for onRequestPermissionsResult, so until
        // then player and viewModel stay null and every player?. call does nothing.
        if (permissionsManager.requestRead()) setupActivity()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PermissionsManager.READ_PERMISSION_REQUEST) {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so a first result of zero or
            // more means the read permission was granted.
            if (grantResults.isNotEmpty() && grantResults[0] >= 0) {
                setupActivity()
            } else {
                // A toast outlives this activity, which finishes at once.
                Toast.makeText(
                    this,
                    "Need read permissions to acces local videos!",
                    Toast.LENGTH_LONG
                ).show()
                finish()
            }
        } else if (requestCode == PermissionsManager.WRITE_PERMISSION_REQUEST) {
            if (grantResults.isNotEmpty() && grantResults[0] >= 0) {
                // This is the deferred half of longPress: the loop it added is fetched back with
                // currentLoop and exported now that writing is allowed.
                val videoPath = viewModel?.videoMetaData?.videoData?.path
                player?.state?.loopState?.currentLoop()?.let {
                    exportLoop(this, videoPath, it)
                }
            } else {
                Snackbar.make(
                    localPlayerActivityLayout,
                    "Need write permissions to export loop!",
                    Snackbar.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun setupActivity() {
        initUI()

        viewModel = ViewModelProviders.of(this).get(PlayerViewModel::class.java)
        checkIntents()
    }

    /**
     * The branches are checked in order, so a viewed link wins over a state and path from the view
     * model, and either one wins over the empty default.
     */
    private fun checkIntents() {
        // Check for loop link in intent
        val url = checkForActionView()

        val stateAndPath = viewModel?.checkForLink(intent)

        previousActName = intent.getStringExtra("previousActivityName")

        when {
            url != null -> {
                viewModel?.parseLink(url)
            }

            stateAndPath != null -> {
                if (player == null) {
                    var duration = stateAndPath.first.duration
                    // try querring media metadata for video duration
                    if (duration == 0L) {
                        duration = MediaMetadataRetriever().getVideoDuration(
                            this,
                            File(stateAndPath.second)
                        ).first ?: 0
                    }
                    // The duration is raised to at least the saved position, and a position within
                    // 50 of the end restarts at 0. For example, duration 10000 with position 9980
                    // gives 9980 > 9950, so playback starts at 0, while position 5000 is kept. If
                    // the duration is still 0 and the position is 3000, the duration becomes 3000
                    // and the position resets to 0.
                    duration = duration.coerceAtLeast(stateAndPath.first.position)
                    stateAndPath.first.duration = duration
                    val position = stateAndPath.first.position
                    stateAndPath.first.position = if (position <= duration - 50)
                        position else 0

                    player = PlayerExo(this, stateAndPath.first)
                }
                Log.d(TAG, " checkintents duration duration "+ stateAndPath.first.duration)

                // The adjusted state is assigned even when a player already existed, so a reused
                // player also picks up the corrected duration and position.
                player?.state = stateAndPath.first
                player?.init()
                player?.seekAccuracy(ZoomPlayer.preferences.accuracy)
                player?.listener = playerListener
                player?.playNewVideo(stateAndPath.second)
                assetPath = stateAndPath.second
                player?.seekTo(stateAndPath.first.position)
            }

            else -> {
                if (player == null) {
                    player = PlayerExo(this, PlaybackState.default())
                }
                player?.state = PlaybackState.default()
                player?.init()
                player?.seekAccuracy(ZoomPlayer.preferences.accuracy)
                player?.listener = playerListener
            }
        }
    }


    private fun initUI() {

        // ******** Setup listeners ********

        layoutControls.touchView.listener = touchScaleListener

        /** Scrubber listeners */
        layoutControls.addListener(layoutControlsListener)

    }


    private val layoutControlsListener = object : LayoutControls.Listener {
        override fun onScrubTime(timeMillis: Long, widgetType: WidgetType) {
            player?.seekTo(timeMillis)
        }

        override fun pause() {
            player?.pause()
        }

        override fun seekTo(millis: Long) {
            player?.seekTo(millis)
        }

        override fun onLoopBookmarkAction(action: LoopOrBookmarkActions) {
        }

        override fun onAction(action: ControlsActions) {
            // The interstitial is shown before every action of this kind, including those that
            // fall to the empty else branch.
            ZoomPlayer.interstitial.show()
            when (action) {
                ControlsActions.local ->
                    if (!isTaskRoot && previousActName != "ActionViewActivity")
                        LocalBrowserActivity.start(this@LocalPlayerActivity)
                    else finish()

                ControlsActions.settings -> SettingsActivity.start(this@LocalPlayerActivity)

                ControlsActions.export -> longPress()

                ControlsActions.volume -> {
                    player?.let { p ->
                        val muted = p.toggleMute()
                        layoutControls.layoutBottomControls.toggleMute(muted)
                        layoutControls.toggleMute(muted)
                    }
                }

                else -> {
                }
            }
        }

        override fun onAction(action: ControlActions, data: Any?) {
            player?.let { player ->
                when (action) {

                    ControlActions.speed -> showSpeed()

                    ControlActions.togglePlay -> {
                        layoutControls.unselectWidgets()
                        // A true result from togglePlayPause hides the system bars and a false
                        // result brings them back; widgets are unselected first in either case.
                        if (player.togglePlayPause()) hideSystemUI()
                        else showSystemUI()
                    }

                    ControlActions.rewind -> rewind(data)

                    ControlActions.forward -> forward(data)

                    ControlActions.edit -> {
                    }

                    ControlActions.volume -> {
                        val muted = player.toggleMute()
                        layoutControls.layoutBottomControls.toggleMute(muted)
                    }

                    ControlActions.flip -> {
                        playerView.toggleFlip()
                    }

                    else -> {
                    }
                }
            }
        }

    }

    private val touchScaleListener = object : TouchScaleListener.TouchOverlayListener {
        override fun onLongPress() {
            longPress()
        }

        override fun onScale(scale: Float) {
            // The controls are refreshed before the view is scaled or moved on each gesture step,
            // and onMove follows the same order.
            layoutControls.refresh()
            playerView.setScale(scale)
        }

        override fun onMoveStarted() {
            layoutControls.touchedScreen()
        }

        override fun onMove(dx: Float, dy: Float) {
            layoutControls.refresh()
            playerView.move(dx, dy)
        }

    }
    // endregion

    // region player callback listener
    private val playerListener = object : PlayerListener {
        // Each time a duration arrives, the player seeks to the position stored in the view
        // model's metadata, provided that metadata exists.
        override fun onDuration(state: PlaybackState) {
            layoutControls.setDuration(state)
            viewModel?.videoMetaData?.videoData?.let {
                player?.seekTo(it.lastPlaybackPosition)
            }
        }

        override fun onStateChange(state: PlaybackState) {
            layoutControls.setState(state)
        }

        override fun onPlaybackTime(timeMillis: Long) {
            layoutControls.setTime(timeMillis)
        }

        override fun onEnd() {
            // The largest Long is passed as the time, so the value the controls receive exceeds
            // any real duration.
            layoutControls.setTime(Long.MAX_VALUE)
        }
    }

    // endregion

    // region other actions

    private val videoMetaLiveObserver = Observer<VideoMetaData?> { data ->
        data?.let {
            Log.w("LocalBrowserActivity", "will show interstitial")
            ZoomPlayer.interstitial.show()
            // A fresh default state is built with the stored position. It is used to construct the
            // player only when none exists, and it is assigned to the player again as the last
            // step.
            val state = PlaybackState.default()
            state.position = data.videoData.lastPlaybackPosition
            if (player == null) {
                player = PlayerExo(this, state = state)
            }
            player?.init()
            player?.seekAccuracy(ZoomPlayer.preferences.accuracy)
            player?.listener = playerListener
            player?.playNewVideo(data.videoData.path)
            assetPath = data.videoData.path
            player?.seekTo(data.videoData.lastPlaybackPosition)
            // The ExoPlayer is attached to the view only if currentPlayer really is an ExoPlayer;
            // otherwise null is passed.
            playerView.addPlayer(player?.currentPlayer as? ExoPlayer)
            layoutControls.refreshSkips()
            player?.state = state
        }
    }

    /**
     * Only forwards to the ExporterActivity default, so the permission callback and longPress
     * share one export path.
     */
    override fun exportLoop(activity: AppCompatActivity, videoPath: String?, timeRange: CMTimeRange) {
        super.exportLoop(activity, videoPath, timeRange)
    }


    fun showSpeed() {
        player?.let { player ->
            DialogSpeed.show(this, player.state, object : SpeedListener {
                override fun onSpeed(speed: Float) {
                    player.setSpeed(speed)
                }
            })
        }
    }

    fun forward(data: Any?) {
        // A non-Long value falls back to 10000. For example, an Int 5000 boxed as Any fails the
        // as? Long cast and also gives 10000.
        val stepTime = (data as? Long) ?: 10000
        player?.forward(stepTime)
    }

    fun rewind(data: Any?) {
        val stepTime = (data as? Long) ?: 10000
        player?.rewind(stepTime)
    }

    fun longPress() {
        Log.d(TAG, "longPress")
        // The loop comes from the bottom bar's current range. It is stored in the loop state
        // before permission is checked, so the permission callback can find it again.
        val timeRange: CMTimeRange = layoutControls.layoutBottomControls.loopRange
        player?.state?.loopState?.addLoop(timeRange)
        val videoPath = viewModel?.videoMetaData?.videoData?.path

        player?.state?.let { state ->
            state.localVideo = videoPath != null
            if (permissionsManager.requestWrite()) {
                exportLoop(this, videoPath, timeRange)
            }
        }
    }

    private fun checkForActionView(): String? {
        // With no data URI on the intent there is no link, so the other branches in checkIntents
        // decide.
        intent?.data ?: return null
        Log.d(TAG, "checkForLink, Intent.ACTION_VIEW")
        intent.data?.let { uri ->
            return try {
                // Any exception from resolving the URI is turned into a snackbar and a null, so
                // checkIntents moves on to the next branch.
                uri.getPath(this)
            } catch (e: Exception) {
                Snackbar.make(localPlayerActivityLayout, "Failed to parse link", Snackbar.LENGTH_LONG).show()
                null
            }
        }
        return null
    }

    fun testPlay() {
        player?.playNewVideo("/storage/emulated/0/Movies/stopwatch.mp4")
    }


    // endregion

    // region lifecycle callbacks
    override fun onStart() {
        super.onStart()
        // The player object survives onPause and onStop, which only destroy it, so init is called
        // here and in onResume to make it usable again.
        player?.init()
    }

    override fun onResume() {
        super.onResume()

        /** If player changes in setting, quit activity */
        if (!ZoomPlayer.preferences.accuracy) {
            player?.destroy()
            viewModel?.videoMetaData?.let {
                LegacyPlayerActivity.startWithVideoMetaData(this, it, "LocalBrowserActivity")
            }
            finish()
            return
        }

        intent.removeExtra("link")

        player?.init()

        ZoomPlayer.interstitial.setup(this)

        player?.seekAccuracy(ZoomPlayer.preferences.accuracy)

        layoutControls.refresh()

        playerView.addPlayer(player?.currentPlayer as? ExoPlayer)
        layoutControls.refreshSkips()

        // Both values are set only after an earlier onPause, so a resumed activity reloads its own
        // file and position. On a first resume the view model's live data is observed instead.
        if (assetPath != null && lastPlaybackPosition != null) {
            player?.playNewVideo(assetPath!!)
            player?.seekTo(lastPlaybackPosition!!)
        } else viewModel?.videoMetaLiveData?.observe(this, videoMetaLiveObserver)

        layoutControls.updateDefaultValues()
    }

    override fun onPause() {
        super.onPause()
        ZoomPlayer.interstitial.destroy()
        viewModel?.onPause(player?.state, this)
        // The position is read before destroy runs, so the value kept is the one from the live
        // player.
        lastPlaybackPosition = player?.state?.position
        player?.destroy()
    }

    override fun onStop() {
        super.onStop()
        // destroy also runs here even though onPause has already called it.
        player?.destroy()
    }
    // endregion

    override fun onBackPressed() {
        when {
            // An activity started from the view activity closes directly instead of using the
            // default back handling.
            previousActName == "ActionViewActivity" -> finish()
            else -> super.onBackPressed()
        }
    }
}
