/*
 * Groups a file path, its duration in microseconds, video track info and optional audio info.
 */
package co.obdato.zoomplayerkotlin.models

data class VideoMediaFileData(
    val path: String,
    val durationUs: Long,
    val videoData: VideoInfoData,
    val audioData: AudioInfoData?
)
