@file:JvmName("BookmarksRepositoryKt")

package co.obdato.zoomplayerkotlin.repositories

import co.obdato.zoomplayerkotlin.models.Bookmark
import co.obdato.zoomplayerkotlin.ui.framesView.models.BookmarkData

fun Bookmark.toBookmarkData(): BookmarkData {
    return BookmarkData(id, assetPath, title, milliseconds, thumbnailPath, color)
}

fun BookmarkData.toBookmark(): Bookmark {
    // A missing id is stored as 0. The two constructors take the timestamp in different positions.
    return Bookmark(id ?: 0L, timestamp, assetPath, title, thumbnailPath, color)
}
