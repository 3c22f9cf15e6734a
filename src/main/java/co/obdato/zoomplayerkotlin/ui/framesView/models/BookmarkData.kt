/*
 * Holds one bookmark's asset path, title, timestamp, optional thumbnail path, color and id.
 */
package co.obdato.zoomplayerkotlin.ui.framesView.models

data class BookmarkData(
    val id: Long?,
    val assetPath: String,
    var title: String,
    var timestamp: Long,
    var thumbnailPath: String?,
    var color: Int?
)
