/*
 * Builds paths for loop clips inside a ZoomPlayer folder under the public Movies directory,
 * creating that folder if needed, and deletes files by path. loopFilePath returns null when
 * storage is not mounted or the folder cannot be made; it only builds a path and writes no file.
 */
package co.obdato.zoomplayerkotlin.repositories

import android.os.Environment
import android.util.Log
import java.io.File

object FilesRepo {

    fun loopFilePath(source: String, from: Long, to: Long): String? {

        val state = Environment.getExternalStorageState()

        // Any state other than MEDIA_MOUNTED, read-only media included, gives null.
        if (state.toLowerCase() != Environment.MEDIA_MOUNTED) {
            return null
        }

        val baseDirectory = File(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MOVIES
            ), "ZoomPlayer"
        )

        if (!baseDirectory.exists() && !baseDirectory.mkdirs()) {
            Log.e("VideoDelay", "failed to create directory")
            return null
        }

        // Only the extension, after the last dot, is cut from the name. For example,
        // "clip.final.mp4" from 1000 to 5000 gives "clip.final_1000_5000.mp4".
        val fileName = File(source).nameWithoutExtension

        val loopFileName = fileName +
                "_$from" + "_$to" + "." + File(source).extension

        return File(baseDirectory.path + File.separator + loopFileName).absolutePath
    }

    fun deleteFile(name:String) {
        // The delete result is ignored, so a missing file is not reported.
        File(name).delete()
    }

}
