/*
 * Reads a video file's duration in milliseconds with MediaMetadataRetriever, once as a
 * value-or-error pair and once as an RxJava Single. The retriever is released after every read.
 */
package co.obdato.zoomplayerkotlin.extensions

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import io.reactivex.Single
import java.io.File

/**
 * The video's duration in ms, or null with the error when the file can't be read.
 */
fun MediaMetadataRetriever.getVideoDuration(context: Context, file: File): Pair<Long?, Throwable?> {
    return try {
        setDataSource(context, Uri.fromFile(file))
        Pair(extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong(), null)
    } catch (e: RuntimeException) {
        Pair(null, e)
    } finally {
        release()
    }
}

fun MediaMetadataRetriever.getVideoDurationSingle(context: Context, file: File): Single<Pair<File, Long>> {
    return Single.fromCallable {
        val (duration, error) = getVideoDuration(context, file)
        // With no duration, the Single fails with the caught error, or with IllegalStateException
        // when no error was caught but no duration came back.
        Pair(file, duration ?: throw error ?: IllegalStateException("No duration: $file"))
    }
}
