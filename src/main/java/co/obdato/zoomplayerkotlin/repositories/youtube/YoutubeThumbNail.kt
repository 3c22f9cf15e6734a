/*
 * Immutable image record: a URL plus its integer width and height.
 */
package co.obdato.zoomplayerkotlin.repositories.youtube

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class YoutubeThumbNail(
    val url: String,
    val width: Int,
    val height: Int
) : Serializable
