/*
 * Holds the video being played and links the player screen to VideoDataRepository. The screen
 * reads a path or saved state from the launching Intent, and parseLink loads or creates the
 * matching record into videoMetaLiveData. During playback, setFavorite and saveState write changes
 * to videoMetaData back through the repository. onPause saves, clears the LiveData and cancels any
 * pending load.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import co.obdato.zoomplayerkotlin.app.Injection
import co.obdato.zoomplayerkotlin.models.VideoData
import co.obdato.zoomplayerkotlin.models.VideoMetaData
import co.obdato.zoomplayerkotlin.player.PlaybackState
import co.obdato.zoomplayerkotlin.repositories.VideoDataRepository
import co.obdato.zoomplayerkotlin.ui.framesView.models.LoopsState
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

class PlayerViewModel(application: Application) : AndroidViewModel(application) {

    val videoDataRepository: VideoDataRepository
    /**
     * Set by checkForLink. setFavorite, saveState and the player listener read it, and each does
     * nothing while it is null.
     */
    var videoMetaData: VideoMetaData? = null
    /**
     * parseLink publishes here on the main thread, and onPause resets it to null.
     */
    var videoMetaLiveData: MutableLiveData<VideoMetaData?> = MutableLiveData()

    init {
        videoDataRepository = Injection.provideVideoDataRepository()
    }


    /**
     * Every call overwrites videoMetaData, even with null when the extra is missing or of another
     * type. The returned state starts at the saved position, with loops sorted by start, so loops
     * starting at 30, 10 and 20 become 10, 20 and 30.
     */
    fun checkForLink(intent: Intent): Pair<PlaybackState, String>? {
        val data = intent.getSerializableExtra("videoData")
        videoMetaData = data as? VideoMetaData

        videoMetaData?.let {
            val state = PlaybackState.default().apply {
                position = it.videoData.lastPlaybackPosition
                loopState = LoopsState(it.loops.sortedBy { it.start }.toMutableList(), it.videoData.path)
            }
            return Pair(state, it.videoData.path)
        }
        return null
    }


    fun checkForActionView(intent: Intent?, context: Context): String? {
        Log.d("LegacyPlayerAct", "checkForLink, Intent.ACTION_VIEW")
        val path: String? = pathFromURI(context, intent?.data)
        // When the resolver yields no path, the raw URI string is used instead.
        val video = path ?: intent?.data?.toString()
        video?.let {
            // For URIs from the matched gallery provider, the provider prefix is cut and only %20
            // is decoded. So the prefix followed by /DCIM/a%20b.mp4 becomes /DCIM/a b.mp4.
            return if (it.contains("com.simplemobiletools")) {
                it.replace("content://com.simplemobiletools.gallery.provider/external_files", "")
                    .replace("%20", " ")
            } else it
        } ?: return null
    }


    /**
     * A file URI gives its path. Null for a null URI or a null cursor. A later row's "_data"
     * overwrites an earlier one; after an exception the path found so far is returned. The cursor
     * is always closed.
     */
    private fun pathFromURI(context: Context, uri: Uri?): String? {
        uri ?: return null
        if (uri.scheme == "file") return uri.path
        var videoPath: String? = null
        val cursor = context.contentResolver.query(uri, null, null, null, null) ?: return null
        try {
            cursor.moveToFirst()
            do {
                for (i in 0 until cursor.columnCount) {
                    val value = cursor.getString(i)
                    if (cursor.getColumnName(i) == "_data") {
                        videoPath = value
                    }
                }
            } while (cursor.moveToNext())
        } catch (e: Exception) {
            Log.e(TAG, e.message.toString())
        } finally {
            cursor.close()
        }
        Log.d(TAG, "parsed path from content resolver: $videoPath")
        return videoPath
    }


    /**
     * Marks the video as a favorite and persists it. Nothing happens when no video was read from
     * the Intent.
     */
    fun setFavorite() {
        videoMetaData?.videoData?.favorite = true
        videoMetaData?.let {
            videoDataRepository.updateVideo(it.videoData)
        }
    }


    /**
     * Stores the position and the current wall-clock time, then persists them. A null state
     * changes nothing.
     */
    fun saveState(state: PlaybackState?) {
        state?.let {
            videoMetaData?.videoData?.lastPlaybackPosition = it.position
            videoMetaData?.videoData?.lastTimePlayed = System.currentTimeMillis()
            videoMetaData?.let {
                videoDataRepository.updateVideo(it.videoData)
            }

        }
    }

    /**
     * parseLink uses this field, while setFavorite and saveState use videoDataRepository.
     */
    private val videoDataRepo = Injection.provideVideoDataRepository()
    private var disposeBag: CompositeDisposable? = null

    /**
     * Each call cancels the previous load and starts a new CompositeDisposable, so dispose cancels
     * the only pending load.
     */
    fun parseLink(link: String) {
        disposeBag?.dispose()
        disposeBag = CompositeDisposable()
        val video: Single<VideoMetaData> = videoDataRepo.getVideo(link)
        disposeBag?.add(
            video.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BiConsumer<VideoMetaData, Throwable> {

                    // The BiConsumer gets either the loaded metadata or an error. Both an error
                    // and a null result take the first branch.
                    override fun accept(metaData: VideoMetaData?, error: Throwable?) {
                        Log.d("LocalVideosVM", "liveMeta.observeForever { metaData ->")
                        if (metaData == null) {
                            // With no stored record, a new VideoData for the link is published and
                            // inserted. The insert runs here on the main thread.
                            val data = VideoData(link).apply {
                                lastTimePlayed = System.currentTimeMillis()
                            }
                            videoMetaLiveData.value =
                                VideoMetaData(
                                    videoData = data
                                )
                            videoDataRepo.insertVideo(data)
                        } else {
                            videoMetaLiveData.value = metaData
                        }

                    }
                })
        )
    }

    fun dispose() {
        disposeBag?.dispose()
    }

    /**
     * The state is saved before the LiveData is cleared. Observers registered by this activity are
     * then removed, and the pending load is cancelled so its result does not arrive after the
     * pause.
     */
    fun onPause(state: PlaybackState?, activity: AppCompatActivity) {
        saveState(state)
        videoMetaLiveData.value = null
        videoMetaLiveData.removeObservers(activity)
        dispose()
    }


    companion object {
        val TAG = "PlayerViewModel"

    }

}
