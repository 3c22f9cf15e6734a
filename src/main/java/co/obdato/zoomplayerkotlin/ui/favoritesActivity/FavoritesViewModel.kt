/*
 * Gives the favorites screen the repository's favorite-videos LiveData. The view model survives
 * configuration changes, so the same LiveData is kept across rotation.
 */
package co.obdato.zoomplayerkotlin.ui.favoritesActivity

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import co.obdato.zoomplayerkotlin.app.Injection
import co.obdato.zoomplayerkotlin.models.VideoMetaData
import co.obdato.zoomplayerkotlin.repositories.VideoDataRepository

class FavoritesViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The repository is fetched once for each view model instance.
     */
    private val localVideoDataRepo: VideoDataRepository = Injection.provideVideoDataRepository()

    val favoriteVideos: LiveData<List<VideoMetaData>> = localVideoDataRepo.favoriteVideos

}
