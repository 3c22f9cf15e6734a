/*
 * Trims a clip between two microsecond positions by building an FFmpeg argument array and running
 * it asynchronously. The source extension chooses re-encoding or stream copy, and isFastMode adds
 * the ultrafast preset. The result reaches stateCallback as done, stop or error; start is never
 * sent here.
 */
package co.obdato.zoomplayerkotlin.models

import android.util.Log
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS
import com.arthenica.mobileffmpeg.FFmpeg

object VideoCutter {
    val TAG = "VideoCutter"

    fun cutVideo(source: String, destination: String, fromUs: Long, toUs: Long, isFastMode: Boolean = false, stateCallback: (VideoCutterState) -> Unit) {
        // Microseconds become fractional seconds, so fromUs 1500000 and toUs 4000000 give -ss 1.5
        // and -t 2.5.
        val fromSeconds = fromUs / 1000000.0
        val duration = (toUs - fromUs) / 1000000.0
        // These containers are re-encoded instead of stream-copied
        val requiresEncoding = listOf("webm", "mkv", "m4v", "mov").mapNotNull { if (source.endsWith(".$it"))
            return@mapNotNull it
        else
            return@mapNotNull null
        }.isNotEmpty()

        // With -ss before -i, FFmpeg seeks the input; after -i it decodes and drops frames up to
        // that point. Only the normal copy branch adds -map 0 to keep every input stream.
        val command = if (isFastMode) {
            if (requiresEncoding) {
                arrayOf("-ss", "$fromSeconds", "-y", "-i", source, "-preset", "ultrafast", "-t", "$duration", "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", "-strict", "-2", destination)
            } else {
                arrayOf("-y", "-i", source, "-preset", "ultrafast", "-ss", "$fromSeconds", "-t", "$duration", "-c", "copy", destination)
            }
        } else {
            if (requiresEncoding) {
                arrayOf("-ss", "$fromSeconds", "-y", "-i", source, "-t", "$duration", "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", "-strict", "-2", destination)
            } else {
                arrayOf("-y", "-i", source, "-ss", "$fromSeconds", "-t", "$duration", "-c", "copy", "-map", "0", destination)
            }
        }
        var log= ""
        for (c in command) {
            log += " $c"
        }
        Log.d(TAG, "Command: $log")
        FFmpeg.executeAsync(command) { _, returnCode ->
            when (returnCode) {
                RETURN_CODE_SUCCESS -> stateCallback(VideoCutterState.done)
                RETURN_CODE_CANCEL -> stateCallback(VideoCutterState.stop)
                else -> stateCallback(VideoCutterState.error)
            }
        }
    }
}
