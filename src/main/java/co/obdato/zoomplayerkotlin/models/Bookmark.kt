/*
 * A serializable marker at a millisecond position in an asset; id is mutable and defaults to 0.
 */
package co.obdato.zoomplayerkotlin.models

import java.io.Serializable

data class Bookmark(
    var id: Long = 0,
    val milliseconds: Long,
    val assetPath: String,
    val title: String,
    val thumbnailPath: String?,
    val color: Int?
): Serializable
