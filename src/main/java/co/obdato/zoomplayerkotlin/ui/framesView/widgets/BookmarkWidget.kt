/*
 * A BarWidget that also carries a bookmark id, title and asset path, and converts to and from
 * BookmarkData.
 */
package co.obdato.zoomplayerkotlin.ui.framesView.widgets

import android.graphics.Color

import co.obdato.zoomplayerkotlin.ui.framesView.TimeRangesCalculator
import co.obdato.zoomplayerkotlin.ui.framesView.models.BookmarkData

class BookmarkWidget(val bookmarkId: Long, color: Int, lineWidth: Float, type: WidgetType, timeRangesCalculator: TimeRangesCalculator):
    BarWidget(
    color = color,
    lineWidth = lineWidth,
    type = type,
    timeRangesCalculator = timeRangesCalculator
) {
    var title = ""
    var assetPath = ""

    override fun toString(): String = assetPath

    fun getBookmarkData() =
        BookmarkData(bookmarkId,assetPath,title,timeStamp,null,color)

    companion object {
        // A missing id becomes 0 and a missing color becomes green. Each widget gets line width 10
        // and a fresh TimeRangesCalculator.
        fun fromData(data:BookmarkData) =
            BookmarkWidget(data.id?: 0L,data.color ?: Color.GREEN,10.0f,WidgetType.bookmark, TimeRangesCalculator()).apply {
                title = data.title
                assetPath = data.assetPath
                timeStamp = data.timestamp
            }

    }

}
