/*
 * Stores, deletes and reads bookmarks through BookmarkDao on AsyncTask worker threads. Two
 * extension functions convert between the screen's BookmarkData and the stored Bookmark. Insert
 * and delete return at once and give no completion signal; the query passes its mapped list to a
 * callback.
 */
package co.obdato.zoomplayerkotlin.repositories

import android.os.AsyncTask
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.models.Bookmark
import co.obdato.zoomplayerkotlin.models.BookmarkDao
import co.obdato.zoomplayerkotlin.models.ZoomPlayerDatabase
import co.obdato.zoomplayerkotlin.ui.framesView.models.BookmarkData

class BookmarksRepository(database: ZoomPlayerDatabase = ZoomPlayer.database) {

    private val bookmarksDao = database.bookmarksDao()

    fun deleteBookmarkData(bookmarkData: BookmarkData) {
        DeleteAsyncTask(bookmarksDao).execute(bookmarkData)
    }

    fun addBookmark(bookmarkData: BookmarkData) {
        InsertAsyncTask(bookmarksDao).execute(bookmarkData)
    }

    fun getBookmarksFor(assetPath: String, handler: (bookmarks: List<BookmarkData>) -> Unit) {
        // The handler is called inside doInBackground, so it runs on the worker thread and must
        // hand any UI work to the main thread.
        QueryAsyncTask(bookmarksDao, handler).execute(assetPath)
    }

    private class InsertAsyncTask(val dao: BookmarkDao): AsyncTask<BookmarkData, Void, Void>() {
        override fun doInBackground(vararg params: BookmarkData): Void? {
            // Only the first argument is used; any further ones are ignored.
            val bookmark = params[0].toBookmark()
            dao.insert(bookmark)

            return null
        }
    }

    private class QueryAsyncTask(val dao: BookmarkDao, val handler: (bookmarks: List<BookmarkData>) -> Unit): AsyncTask<String, Void, Void>() {
        override fun doInBackground(vararg assets: String): Void? {
            val rawBookmarks = dao.getAssetBookmarks(assets[0])
            handler(rawBookmarks.map { it.toBookmarkData() })
            return null
        }

    }

    private class DeleteAsyncTask(val dao: BookmarkDao): AsyncTask<BookmarkData, Void, Void>() {
        override fun doInBackground(vararg params: BookmarkData): Void? {
            // A bookmark added in this session has no id yet, so it is found by asset and time.
            dao.delete(params[0].assetPath, params[0].timestamp)
            return null
        }

    }

}

fun Bookmark.toBookmarkData(): BookmarkData {
    // Fields are passed by position, so the stored milliseconds become the second-to-last-but-two
    // argument of BookmarkData.
    return BookmarkData(id, assetPath, title, milliseconds, thumbnailPath, color)
}

fun BookmarkData.toBookmark(): Bookmark {
    // A missing id is passed to Bookmark as 0L.
    return Bookmark(id ?: 0L, timestamp, assetPath, title, thumbnailPath, color)
}
