/*
 * Backs the local browser. It passes the folder scan straight through from the local videos
 * repository. It also looks up a video's stored metadata off the main thread and publishes it in
 * videoMetaLiveData for the activity, which opens the player. The lookups sit in a disposable bag
 * that dispose cancels.
 */
package co.obdato.zoomplayerkotlin.ui.localBrowser

import android.app.Application
import android.content.Context
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import co.obdato.zoomplayerkotlin.app.Injection
import co.obdato.zoomplayerkotlin.models.VideoData
import co.obdato.zoomplayerkotlin.models.VideoMetaData

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class LocalVideosViewModel(application: Application) : AndroidViewModel(application) {

    private val localVideosRepo = Injection.provideLocalVideosRepository()
    private val videoDataRepo = Injection.provideVideoDataRepository()
    /**
     * Written on the main thread here through observeOn. The activity also writes null to it on
     * pause.
     */
    var videoMetaLiveData: MutableLiveData<VideoMetaData> = MutableLiveData()
    private var disposeBag: CompositeDisposable? = null

    fun getDirectories(context: Context): LiveData<List<Directory>> {
        return localVideosRepo.getDirectories(context)
    }

    fun dispose() {
        disposeBag?.dispose()
    }

    fun getVideo(path: String) {
        // One bag holds every lookup until dispose; a disposed bag is replaced.
        if (disposeBag?.isDisposed != false) disposeBag = CompositeDisposable()
        Log.d("LocalVideosVM", "getVideo(assetPath: String) ${path}")
        // The query runs on the io scheduler, and its result is delivered on the main thread,
        // where setting a LiveData value directly is allowed.
        disposeBag?.add(videoDataRepo.getVideo(path)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { metaData: VideoMetaData?, throwable: Throwable? ->
                    Log.d("LocalVideosVM", "liveMeta.observeForever { metaData ->, ${metaData}")
                    // The throwable is not read, so a failed lookup also lands here. Like an
                    // unseen video, it gets a fresh VideoData stamped with the current time.
                    if (metaData == null) {
                        val videoData = VideoData(path)
                        videoData.lastTimePlayed = System.currentTimeMillis()
                        // Published before insertVideo, so the player opens without waiting for
                        // the save.
                        videoMetaLiveData.value = VideoMetaData(videoData)
                        videoDataRepo.insertVideo(videoData)
                    } else {
                        videoMetaLiveData.value = metaData
                    }
                })
    }

}
