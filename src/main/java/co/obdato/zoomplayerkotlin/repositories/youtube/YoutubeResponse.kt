/*
 * Top level of a search reply: paging token, region, page counts and items.
 */
package co.obdato.zoomplayerkotlin.repositories.youtube

data class YoutubeResponse(
        val kind: String,
        val etag: String,
        val nextPageToken: String,
        val regionCode: String,
        val pageInfo: YoutubePageInfo,
        val items: List<YoutubeItem>
)
