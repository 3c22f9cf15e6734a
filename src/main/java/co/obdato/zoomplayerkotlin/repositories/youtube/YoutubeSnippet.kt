/*
 * Immutable value holder for one item's snippet fields and its thumbnails, Serializable so it can
 * be passed whole.
 */
package co.obdato.zoomplayerkotlin.repositories.youtube

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class YoutubeSnippet(
    val publishedAt: String,
    val channelId: String,
    val title: String,
    val description: String,
    val thumbnails: YoutubeThumbNails,
    val channelTitle: String,
    val liveBroadcastContent: String
) : Serializable
