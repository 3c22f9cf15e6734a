/*
 * Hosts full-screen video playback for local files, view intents and links, drawing a PlayerMedia
 * onto a TextureView surface and driving it from gestures and a LayoutControls bar. Read
 * permission gates setupActivity, which picks the video source from the intent. Whichever comes
 * first of the intent check, the surface callback or the metadata observer creates the player, and
 * the controls listener is registered only when the player is created. Player callbacks push
 * duration, time and state into the controls, and control actions are routed back to the player.
 * On resume, when accuracy is preferred and the path is not AVI or WMV, playback is handed over to
 * LocalPlayerActivity.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity.legacy

import android.content.Intent
import android.content.res.Configuration
import android.graphics.SurfaceTexture
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Surface
import android.view.TextureView
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.extensions.getVideoDuration
import co.obdato.zoomplayerkotlin.models.VideoMetaData
import co.obdato.zoomplayerkotlin.player.PlaybackState
import co.obdato.zoomplayerkotlin.player.PlayerListener
import co.obdato.zoomplayerkotlin.player.PlayerMedia
import co.obdato.zoomplayerkotlin.player.VideoPlayer
import co.obdato.zoomplayerkotlin.supporting.PermissionsManager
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
import co.obdato.zoomplayerkotlin.ui.playerActivity.local.LocalPlayerActivity
import co.obdato.zoomplayerkotlin.ui.playerActivity.widgets.DialogSpeed
import co.obdato.zoomplayerkotlin.ui.playerActivity.widgets.SpeedListener
import co.obdato.zoomplayerkotlin.ui.settings.SettingsActivity

import com.google.android.material.snackbar.Snackbar
import com.google.android.youtube.player.YouTubePlayer

import kotlinx.android.synthetic.main.activity_legacy_player.*

import java.io.File

import kotlin.math.max

class LegacyPlayerActivity : AppCompatActivity(), ActivityCompat.OnRequestPermissionsResultCallback, ExporterActivity {

    /**
     * Assigned in onCreate before any listener can fire; the gesture, duration and flip handlers
     * all go through it.
     */
    lateinit var playerView: VideoPlayerView

    //region ExporterActivity
    override fun exportLoop(activity: AppCompatActivity, path: String?, loop: CMTimeRange) {
        // Defers to the ExporterActivity implementation; it is reached from longPress and from a
        // granted write-permission result.
        super.exportLoop(activity, path, loop)
    }
    //endregion

    lateinit var permissionsManager: PermissionsManager
    var player: VideoPlayer? = null
    var viewModel: PlayerViewModel? = null
    /**
     * Set only when the intent carries link data; onDuration copies it into the playback state, so
     * for other sources it stays empty.
     */
    var path = ""
    /**
     * Read from the launching intent; when it equals "ActionViewActivity", the local button closes
     * this screen instead of opening the browser.
     */
    private var previousActName : String? = null

    companion object {
        /**
         * Puts the metadata and caller name into the extras that checkIntents and the ViewModel
         * read back.
         */
        fun startWithVideoMetaData(activity: AppCompatActivity, videoMetaData: VideoMetaData, activityName : String){
            val intent = Intent(activity, LegacyPlayerActivity :: class.java)
            intent.putExtra("videoData", videoMetaData)
            intent.putExtra("previousActivityName", activityName)
            activity.startActivity(intent)
        }
        const val TAG = "LegacyPlayerAct"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_legacy_player)

        playerView = findViewById(R.id.playerView)
        // The surface listener is attached before the permission check, so a surface can create a
        // player and attach to it even while read access is still pending.
        playerView.addTextureListener(surfaceTextureListener)

        permissionsManager = PermissionsManager(this)
        // If access is not yet granted, setupActivity runs later from onRequestPermissionsResult.
        if (permissionsManager.requestRead()) {
            setupActivity()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PermissionsManager.READ_PERMISSION_REQUEST) {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so a value of at least 0 means
            // the first permission was granted; an empty array, as on a cancelled prompt, is
            // treated as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] >= 0) {
                setupActivity()
            } else {
                Snackbar
                    .make(legacyPlayerActivityLayout, "Need read permissions to acces local videos!", Snackbar.LENGTH_LONG)
                    .show()
                finish()
            }
        } else if (requestCode == PermissionsManager.WRITE_PERMISSION_REQUEST) {
            if (grantResults.isNotEmpty() && grantResults[0] >= 0) {
                // This completes an export that longPress deferred while waiting for write access,
                // using the loop the playback state now reports as current.
                val path = viewModel?.videoMetaData?.videoData?.path
                this.player?.state?.let { state ->
                    exportLoop(this, path, state.loopState.currentLoop())
                }
            } else {
                Snackbar
                    .make(legacyPlayerActivityLayout, "Need write permissions to export loop!", Snackbar.LENGTH_LONG)
                    .show()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        val path = viewModel?.videoMetaData?.videoData?.path
        // This is a substring match on the whole path, not an extension check. A null path (read
        // access still pending or metadata not loaded) is decided on a later resume.
        val needsLegacyPlayer = path?.contains(".avi") == true || path?.contains(".wmv") == true
        // With accuracy enabled, videos other than AVI/WMV go to LocalPlayerActivity
        if (ZoomPlayer.preferences.accuracy && path != null && !needsLegacyPlayer) {
            // The player is released before the hand-off so two players never run at once;
            // finish() then closes this screen.
            player?.destroy()
            player = null
            viewModel?.videoMetaData?.let { data ->
                LocalPlayerActivity.startWithVideoMetaData(this, data, "LocalBrowserActivity")
            }
            finish()
        }
        ZoomPlayer.interstitial.setup(this)
        layoutControls.refresh()
        layoutControls.refreshSkips()
        layoutControls.updateDefaultValues()
        // Re-observing with the same owner is ignored by LiveData, so repeated resumes do not
        // stack observers.
        viewModel?.videoMetaLiveData?.observe(this, videoMetaLiveObserver)
    }

    override fun onPause() {
        super.onPause()

        player?.pause()
        // The paused state is handed to the ViewModel, presumably to persist it. If the player is
        // null, null is passed.
        viewModel?.onPause(player?.state, this)
        ZoomPlayer.interstitial.destroy()
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.destroy()
    }

    fun setupActivity () {

        // Until this runs, viewModel is null and every viewModel?. call elsewhere is skipped.
        viewModel = ViewModelProviders.of(this).get(PlayerViewModel :: class.java)

        checkIntents()
        
        layoutControls.touchView.listener = touchScaleListener
    }

    private fun checkIntents () {
        // Source precedence: a data URI on the intent first, then link data from the ViewModel,
        // otherwise an empty default player. The link check runs even when a URI was found.
        val actionViewPath = checkForActionView()
        val linkData = viewModel?.checkForLink(intent)
        previousActName = intent.getStringExtra("previousActivityName")

        if (actionViewPath != null) {
            viewModel?.videoMetaLiveData?.observe(this, videoMetaLiveObserver)
            viewModel?.parseLink(actionViewPath)

        } else if (linkData != null) {
            // Creation is guarded because the surface callback may already have built the player;
            // the controls listener is added only together with creation.
            if (player == null) {
                player = PlayerMedia(this, linkData.first, legacyPlayerListener)
                layoutControls.addListener(activityLayoutControlsListener)
            }
            val videoPath = linkData.second
            this.path = videoPath
            player?.playNewVideo(videoPath)

        } else {
            if (player == null) {
                player = PlayerMedia(this, PlaybackState.default(), legacyPlayerListener)
                layoutControls.addListener(activityLayoutControlsListener)
            }
        }
    }

    fun checkForActionView () : String ? {
        // Returns the intent's data URI as a string, or null when the intent or its data is
        // missing.
        intent?.data?.let { uri ->
            return uri.toString()
        }
        return null
    }

    fun testPlay () {
        val path = "/storage/emulated/0/Movies/stopwatch.mp4"

        player?.playNewVideo(path)

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Lets the view recompute its layout for the new orientation; the activity handles this
        // change itself.
        playerView.updateOrientation()
    }

    //region Listeners and gesture
    fun longPress () {
        Log.d(TAG,"longPress")
        // The loop is taken from the bottom control's current range and recorded in the playback
        // state before exporting.
        val loop = layoutControls.layoutBottomControls.loopRange
        player?.state?.loopState?.addLoop(loop)

        val path = viewModel?.videoMetaData?.videoData?.path
        player?.state?.let { state ->
            state.localVideo = path != null
            // When write access is missing, the export happens in the WRITE_PERMISSION_REQUEST
            // branch of onRequestPermissionsResult after the user grants it.
            if (permissionsManager.requestWrite()) {
                exportLoop(this, path, loop)
            }
        }
    }

    private val touchScaleListener = object : TouchScaleListener.TouchOverlayListener {
        override fun onLongPress() {
            longPress()
        }

        override fun onScale(scale: Float) {
            // Pinch and drag act only on the view transform, not on the player.
            playerView.setScale(scale)
        }

        override fun onMoveStarted() {
            // Signals the controls that the screen was touched when a drag begins.
            layoutControls.touchedScreen()
        }

        override fun onMove(dx: Float, dy: Float) {
            playerView.move(dx, dy)
        }
    }

    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        private var videoSurface: Surface? = null

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            val surface = Surface(surfaceTexture)
            videoSurface = surface

            // The surface may arrive before any source is known, so a default-state player is
            // created here if needed; the new surface is attached on every call.
            if (player == null) {
                player = PlayerMedia(this@LegacyPlayerActivity, PlaybackState.default(), legacyPlayerListener)
                layoutControls.addListener(activityLayoutControlsListener)
            }
            player?.setSurface(surface)
        }

        // Returning true lets the TextureView release the SurfaceTexture; the Surface made from it
        // is released here. A new pair comes through onSurfaceTextureAvailable.
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean { videoSurface?.release(); return true }

    }

    val legacyPlayerListener = object : PlayerListener {

        override fun onYTError(error: YouTubePlayer.ErrorReason) {
            super.onYTError(error)
        }

        override fun onEnd() {
            // Reports the end to the controls as Long.MAX_VALUE rather than the actual duration.
            layoutControls.setTime(Long.MAX_VALUE)
        }

        override fun onDuration(state: PlaybackState) {
            // Copies the activity's link path into the state before the controls read its
            // duration.
            state.updatePath(path)
            layoutControls.setDuration(state)
            // Sizing and resume seeking apply only when the backend is an android MediaPlayer; any
            // other backend stops here.
            val player = (this@LegacyPlayerActivity.player?.currentPlayer as? MediaPlayer) ?: return
            // A width or height of 0 means the size is not known yet, so neither the aspect nor
            // the seek is applied.
            if (player.videoWidth != 0 && player.videoHeight != 0) {
                val aspect = VideoAspect(player.videoWidth, player.videoHeight)
                playerView.setVideoAspect(aspect)
                Log.d(TAG,"onDuration size: ${player.videoWidth} ${player.videoHeight}")
                // Seeks to the saved position from metadata, so playback resumes where it was
                // left.
                viewModel?.videoMetaData?.let { data ->
                    data.videoData?.let { videoData ->
                        player.seekTo(videoData.lastPlaybackPosition.toInt())
                    }
                }
            }
        }

        override fun onStateChange(state: PlaybackState) {
            layoutControls.setState(state)
        }

        override fun onPlaybackTime(millis: Long) {
            layoutControls.setTime(millis)
        }

    }
    //endregion

    private val videoMetaLiveObserver = object : Observer<VideoMetaData?> {
        override fun onChanged(data: VideoMetaData?) {
            data?.let {

                ZoomPlayer.interstitial.show()
                val state = PlaybackState.default()
                // The state is built from the stored path and position; if its duration is still
                // 0, the duration is read from the file with MediaMetadataRetriever, and 0 is used
                // if that also fails.
                state.updatePath(it.videoData.path)
                state.position = it.videoData.lastPlaybackPosition
                var duration = state.duration
                if (duration == 0L) {
                    val retriever = MediaMetadataRetriever()
                    duration = retriever.getVideoDuration(this@LegacyPlayerActivity, File(it.videoData.path)).first ?: 0
                }
                val position = state.position
                state.position = max(duration, position)
                // Positions within 50 ms of the end restart from 0. With a duration of 60000, a
                // position of 30000 is kept but 59960 becomes 0. With a duration of 0, every
                // position becomes 0.
                state.position = if (position <= duration - 50) position else 0L
                val loop = it.loops.firstOrNull()

                // The state built above is used only if the player is created here; an existing
                // player keeps its own state.
                if (player == null) {
                    player = PlayerMedia(this@LegacyPlayerActivity, state, legacyPlayerListener)
                    layoutControls.addListener(activityLayoutControlsListener)
                }

                // A parsed URI is played with this activity as context; the string overload is the
                // alternative path.
                val uri = Uri.parse(it.videoData.path)
                if (uri != null) {
                    player?.playNewVideo(uri, this@LegacyPlayerActivity)

                } else {
                    player?.playNewVideo(it.videoData.path)
                }
                // Skip buttons are refreshed once the new video has been started.
                layoutControls.refreshSkips()
            }
        }
    }

    //region Buttons handling
    val activityLayoutControlsListener = object : LayoutControls.Listener {

        override fun onAction(action: ControlsActions) {
            ZoomPlayer.interstitial.show()
            when (action) {
                ControlsActions.local -> {
                    // When this is the task root or was opened from a view intent, finishing
                    // returns to the caller instead of stacking a new browser.
                    if (isTaskRoot || previousActName == "ActionViewActivity") {
                        finish()
                    } else {
                        LocalBrowserActivity.start(this@LegacyPlayerActivity)
                    }
                }
                ControlsActions.settings -> {
                    SettingsActivity.start(this@LegacyPlayerActivity)
                }
                ControlsActions.export -> {

                    // Export from the button shares the long-press path, including its permission
                    // handling.
                    longPress()
                }
                ControlsActions.volume -> {
                    player?.let {
                        // toggleMute returns the new muted flag, and both mute indicators are set
                        // from it so they stay in line with the player.
                        val muted = it.toggleMute()
                        layoutControls.layoutBottomControls.toggleMute(muted)
                        layoutControls.toggleMute(muted)
                    }
                }
                else -> {
                }
            }
        }

        override fun seekTo(millis: Long) {
            player?.seekTo(millis)
        }

        override fun pause() {
            player?.pause()
        }

        override fun onLoopBookmarkAction(action: LoopOrBookmarkActions) {
        }

        override fun onScrubTime(millis: Long, widgetType: WidgetType) {
            player?.seekTo(millis)
        }

        override fun onAction(action: ControlActions, data: Any?) {
            // Each control action needs a player; when none exists yet, the action is dropped.
            player?.let { player ->
                when (action) {
                    ControlActions.speed -> {
                        showSpeed()
                    }
                    ControlActions.togglePlay -> {
                        player.togglePlayPause()
                        layoutControls.unselectWidgets()
                    }
                    ControlActions.rewind -> {
                        rewind(data)
                    }
                    ControlActions.forward-> {
                        forward(data)
                    }
                    ControlActions.flip -> {
                        playerView.toggleFlip()
                    }
                    ControlActions.volume -> {
                        // Unlike the other volume action, this one updates only the bottom bar's
                        // indicator.
                        val muted = player.toggleMute()
                        layoutControls.layoutBottomControls.toggleMute(muted)
                    }
                    else -> {
                    }
                }
            }
        }

        fun showSpeed() {
            player?.let { player ->
                DialogSpeed.show(this@LegacyPlayerActivity, player.state, object : SpeedListener {
                    override fun onSpeed(speed: Float) {
                        player.setSpeed(speed)
                    }
                })

            }
        }

        fun forward(data: Any?) {
            // A Long payload sets the jump; anything else uses 10000 ms. For example, 5000L jumps
            // 5 s, while null or a boxed Int 5000 falls back to 10000, because "as? Long" fails on
            // an Int.
            val millis = data as? Long ?: 10000
            player?.forward(millis)
        }

        fun rewind(data: Any?) {
            val millis = data as? Long ?: 10000
            player?.rewind(millis)
        }

    }
    //endregion
}
