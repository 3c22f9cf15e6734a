/*
 * Groups three thumbnail variants, default, medium and high, all required non-null, serializable
 * with the snippet.
 */
package co.obdato.zoomplayerkotlin.repositories.youtube

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class YoutubeThumbNails(
    val default: YoutubeThumbNail,
    val medium: YoutubeThumbNail,
    val high: YoutubeThumbNail
) : Serializable
