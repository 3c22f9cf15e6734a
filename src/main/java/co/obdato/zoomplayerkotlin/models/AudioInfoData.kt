/*
 * Holds an audio track's codec, MIME type, profile, channel count and optional rates.
 */
package co.obdato.zoomplayerkotlin.models

data class AudioInfoData(
    val codec: String,
    val mimeType: String,
    val profile: Int,
    val channelCount: Int,
    val sampleRate: Int?,
    val bitRate: Int?
)
