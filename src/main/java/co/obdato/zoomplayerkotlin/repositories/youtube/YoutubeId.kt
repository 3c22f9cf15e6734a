/*
 * Kind and video id of one search hit, serializable with its item.
 */
package co.obdato.zoomplayerkotlin.repositories.youtube

import java.io.Serializable

data class YoutubeId(
        val kind: String,
        val videoId: String
) : Serializable
