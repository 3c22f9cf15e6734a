/*
 * Shows local videos in one fullscreen screen with two fragments, a folder list and a video list.
 * Once read permission is granted, a LocalVideosViewModel is created. Each resume then wires the
 * fragments and observes both the folder scan and the metadata LiveData, and each pause detaches
 * them and cancels pending lookups. Picking a folder fills and shows the video list. Picking a
 * video asks the view model for its metadata, and when it arrives an interstitial shows and the
 * player opens. Back and the top bar return from videos to folders.
 */
package co.obdato.zoomplayerkotlin.ui.localBrowser

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.models.VideoMetaData
import co.obdato.zoomplayerkotlin.supporting.PermissionsManager
import co.obdato.zoomplayerkotlin.ui.PlayerActivityFactory

import com.google.android.material.snackbar.Snackbar

import java.io.File

class LocalBrowserActivity : AppCompatActivity(), ActivityCompat.OnRequestPermissionsResultCallback {

    companion object {
        const val TAG = "LocalBrowserActivity"
        /**
         * Launches the browser with no extras.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, LocalBrowserActivity::class.java))
        }
    }

    /**
     * Both fragments are lateinit and assigned in initUI on every resume, and onBackPressed and
     * the top-bar click read them, so a resume must have run before either is used.
     */
    lateinit var fragmentDirectories: FragmentDirectories
    lateinit var fragmentVideos: FragmentVideos
    /**
     * Stays null until read permission is granted, and every use goes through ?., so without
     * permission no folders are observed and no video lookup runs.
     */
    var viewModel: LocalVideosViewModel? = null
    /**
     * Kept so that onPause can detach the observer of the scan started by the last resume.
     */
    private var directoriesLiveData: LiveData<List<Directory>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requestWindowFeature has to run before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_local_browser)
        // The layout declares both fragments shown; the folder list comes first (onBackPressed
        // treats a visible videos fragment as an open folder).
        if (savedInstanceState == null) supportFragmentManager.run { beginTransaction().hide(findFragmentById(R.id.fragmentVideos)!!).commit() }

        val permissionsManager = PermissionsManager(this)
        // When requestRead returns true, setup runs now; otherwise it is left to
        // onRequestPermissionsResult.
        if (permissionsManager.requestRead()) {
            setupActivity()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // grantResults[0] >= 0 accepts PERMISSION_GRANTED (0) and rejects PERMISSION_DENIED (-1);
        // an empty array, as on a cancelled request, counts as a refusal and closes the screen.
        if (requestCode == PermissionsManager.READ_PERMISSION_REQUEST && grantResults.isNotEmpty() && grantResults[0] >= 0) {
            setupActivity()
        } else {
            Snackbar.make(findViewById<RelativeLayout>(R.id.localBrowserLayout), "Need read permissions toUs acces local videos!", Snackbar.LENGTH_LONG).show()
            finish()
        }
    }

    private fun setupActivity() {
        // The view model is scoped to this activity, so it and its LiveData survive configuration
        // changes such as rotation.
        viewModel = ViewModelProviders.of(this).get(LocalVideosViewModel::class.java)
    }

    override fun onStart() {
        super.onStart()
        // Paired with destroy in onStop.
        ZoomPlayer.interstitial.setup(this)
    }

    override fun onResume() {
        super.onResume()
        // Observing again after a pause lets a lookup that finishes later reach the player, while
        // the null set in onPause keeps an old result from reopening it.
        viewModel?.videoMetaLiveData?.observe(this, videoMetaLiveObserver)
        initUI()
    }

    override fun onPause() {
        super.onPause()
        // Cleared first because a re-added observer receives the latest value, which would open
        // the player again on resume; the observer skips null.
        viewModel?.videoMetaLiveData?.value = null
        viewModel?.videoMetaLiveData?.removeObservers(this)
        // initDirectories observes a fresh scan on each resume.
        directoriesLiveData?.removeObservers(this)
        // Cancels lookups still running, so a result arriving while paused cannot open the player
        // at the next resume.
        viewModel?.dispose()
    }

    override fun onStop() {
        super.onStop()
        ZoomPlayer.interstitial.destroy()
    }

    /**
     * The directories callback uses fragmentVideos, which initVideos assigns right after. The
     * progress bar is hidden once wiring is done, not when the scan finishes.
     */
    private fun initUI() {
        initTopLayout()
        initDirectories()
        initVideos()
        findViewById<ProgressBar>(R.id.browser_progress_bar).visibility = View.GONE
    }

    private fun rescan() {
        sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())))
        Toast.makeText(applicationContext, "Media Scanner Triggered...", Toast.LENGTH_SHORT).show()
    }

    private fun initTopLayout() {
        // Tapping the title bar acts as back only while the video list is showing.
        findViewById<LinearLayout>(R.id.browser_top).setOnClickListener {
            if (fragmentDirectories.isHidden) {
                onBackPressed()
            }
        }
    }

    override fun onBackPressed() {
        // With videos visible, back returns to the folder list; otherwise the activity closes as
        // usual.
        when {
            fragmentVideos.isVisible -> hideVideosFragment()
            else                        -> super.onBackPressed()
        }
    }

    private fun hideDirectoriesFragment() {
        supportFragmentManager.beginTransaction().hide(fragmentDirectories).show(fragmentVideos).commit()
    }

    private fun hideVideosFragment() {
        supportFragmentManager.beginTransaction().hide(fragmentVideos).show(fragmentDirectories).commit()
    }

    /**
     * Null values, such as the one written in onPause, are ignored.
     */
    private val videoMetaLiveObserver: Observer<VideoMetaData> = Observer { metaData: VideoMetaData? ->
        metaData?.let { data: VideoMetaData ->
            ZoomPlayer.interstitial.show()
            intent.removeExtra("link")
            PlayerActivityFactory.openPlayerActivity(this, data)
        }
    }

    private fun initDirectories() {
        // The fragments come from the layout, so the same instances are found on each resume and
        // their callbacks are simply reassigned.
        fragmentDirectories = supportFragmentManager.findFragmentById(R.id.fragmentDirectories) as FragmentDirectories
        // The video list is filled before visibility swaps, so it is already populated when shown.
        fragmentDirectories.callback = { directory ->
            fragmentVideos.updateVideos(directory.localVideos)
            setBrowserTitle(directory)
            hideDirectoriesFragment()
        }
        // Null while permission is missing, in which case updateDirectories is never called.
        directoriesLiveData = viewModel?.getDirectories(this)
        directoriesLiveData?.observe(this, Observer<List<Directory>> { directories: List<Directory>? ->
            fragmentDirectories.updateDirectories(directories ?: listOf())
        })
    }

    private fun initVideos() {
        fragmentVideos = supportFragmentManager.findFragmentById(R.id.fragmentVideos) as FragmentVideos
        // Only starts the metadata lookup; the player opens later from videoMetaLiveObserver.
        fragmentVideos.callback = { video: LocalVideo ->
            viewModel?.getVideo(video.filePath)
        }
    }

    private fun setBrowserTitle(directory: Directory) {
        findViewById<LinearLayout>(R.id.browser_top).visibility = View.VISIBLE
        // An empty absPath marks the all-videos entry. Otherwise the last path segment is shown,
        // e.g. /storage/emulated/0/Movies shows Movies.
        if (directory.absPath.isEmpty()) {
            findViewById<TextView>(R.id.browser_title).text = getString(R.string.all_videos)
        } else {
            val file = File(directory.absPath)
            findViewById<TextView>(R.id.browser_title).text = file.name
        }
    }


}
