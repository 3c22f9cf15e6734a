/*
 * Serializable saved position for a video path; id is mutable and defaults to 0.
 */
package co.obdato.zoomplayerkotlin.models

import java.io.Serializable

data class VideoBookmark(
    var id: Long = 0,
    val path: String,
    val position: Long
): Serializable
