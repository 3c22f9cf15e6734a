/*
 * Total and per-page result counts from a search reply; not Serializable.
 */
package co.obdato.zoomplayerkotlin.repositories.youtube

data class YoutubePageInfo(
        val totalResults: Int,
        val resultsPerPage: Int
)
