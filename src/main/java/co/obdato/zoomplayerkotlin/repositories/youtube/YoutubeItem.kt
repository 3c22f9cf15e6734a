/*
 * One search result: its id plus its snippet, serializable as a whole.
 */
package co.obdato.zoomplayerkotlin.repositories.youtube

import java.io.Serializable

data class YoutubeItem(
        val kind: String,
        val etag: String,
        val id: YoutubeId,
        val snippet: YoutubeSnippet
) : Serializable
