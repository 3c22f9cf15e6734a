/*
 * Lists device videos from MediaStore and groups them by parent folder. getVideos queries external
 * video content, newest first, and builds LocalVideo items. getDirectories sorts them into
 * Directory entries, adds one more entry holding every video, sorts the list and returns a
 * LiveData that already holds it. The query runs on the caller's thread.
 */
package co.obdato.zoomplayerkotlin.repositories

import android.content.Context
import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.obdato.zoomplayerkotlin.ui.localBrowser.Directory
import co.obdato.zoomplayerkotlin.ui.localBrowser.LocalVideo
import java.io.File

class LocalVideosRepository {


    private val projection = arrayOf(
        MediaStore.Files.FileColumns.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Files.FileColumns.DATE_MODIFIED,
        MediaStore.MediaColumns.DISPLAY_NAME
    )

    /**
     * Assigning LiveData.value requires the main thread, so this whole scan runs on the main
     * thread.
     */
    fun getDirectories(context: Context): LiveData<List<Directory>> {

        val videos = getVideos(context)
        val resultDirectories = arrayListOf<Directory>()
        val liveDirectories = MutableLiveData<List<Directory>>()

        for (video in videos) {
            video.directory?.let { directoryName ->
                val directory = Directory(directoryName)
                // Grouping depends on Directory equality: a fresh Directory per video is looked up
                // in the list. Videos in /a, /b, /a give two entries, /a holding two.
                val index = resultDirectories.indexOf(directory)
                if (index > -1) {
                    resultDirectories[index].localVideos.add(video)
                } else {
                    directory.localVideos.add(video)
                    resultDirectories.add(directory)
                }
            }
        }

        // This entry, named with the empty string, holds every video including those without a
        // parent path; sort() decides where it ends up.
        val directory = Directory("")
        directory.localVideos.addAll(videos)
        resultDirectories.add(directory)

        // The order comes from Directory's compareTo.
        resultDirectories.sort()

        liveDirectories.value = resultDirectories

        return liveDirectories

    }


    private fun getVideos(context: Context):List<LocalVideo> {

        val videos = mutableListOf<LocalVideo>()
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

        // A null cursor skips the block and yields an empty list; use closes the cursor after
        // either return path.
        context.contentResolver.query(
            uri, projection,
            null,
            null, "DATE_MODIFIED DESC"
        )?.use { cursor ->
            try {
                val columnIndexData: Int = cursor
                    .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
                val dateIndex: Int = cursor
                    .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)
                val displayNameIndex: Int = cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)

                while (cursor.moveToNext()) {
                    val absolutePathOfVideo = cursor.getString(columnIndexData)

                    // DATE_MODIFIED is in seconds. For example, 1700 becomes 1700000 ms; a null
                    // date reads as 0.
                    val milliseconds = cursor.getLong(dateIndex) * 1000

                    val name = cursor.getString(displayNameIndex)

                    // A row without a path or name is skipped and the scan goes on.
                    if (absolutePathOfVideo != null && name != null) {

                        val directoryPath = File(absolutePathOfVideo).parent
                        val localVideo = LocalVideo(absolutePathOfVideo, name, milliseconds)
                        localVideo.directory = directoryPath
                        localVideo.isMovie = true
                        localVideo.isDirectory = false
                        videos.add(localVideo)
                    }
                }

            } catch (e: IllegalArgumentException) {
                // A missing column discards every row and returns an empty list.
                return mutableListOf()
            }
            catch (e: Throwable) {
                // Any other failure returns the videos read before it.
                return videos
            }
        }

        return videos
    }


}
