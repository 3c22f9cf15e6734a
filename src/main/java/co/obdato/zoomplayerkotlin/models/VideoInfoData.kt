/*
 * Video track codec, size and rotation; frame rate, interval and bit rate may be null.
 */
package co.obdato.zoomplayerkotlin.models

data class VideoInfoData(
    val codec: String,
    val mimeType: String,
    val width: Int,
    val height: Int,
    val frameRate: Int?,
    val frameInterval: Int?,
    val bitRate: Int?,
    val rotation: Int
)
