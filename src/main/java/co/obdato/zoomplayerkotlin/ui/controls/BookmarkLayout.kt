/*
 * Shows one bookmark's timestamp on a dark background, with delete, previous and next buttons.
 * Each button forwards the current bookmark to a callback assigned from outside, and the
 * navigation buttons also pass the bookmark list.
 */
package co.obdato.zoomplayerkotlin.ui.controls

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.ui.framesView.models.BookmarkData
import co.obdato.zoomplayerkotlin.ui.framesView.models.format

class BookmarkLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val titleTV: TextView
    private lateinit var bookmarks: List<BookmarkData>
    private lateinit var bookmarkData: BookmarkData
    /**
     * These callbacks are lateinit, so they must be assigned before any click, or the click throws
     * UninitializedPropertyAccessException.
     */
    lateinit var deleteHandler: (BookmarkData)->Unit
    lateinit var previousBookmark: (BookmarkData, List<BookmarkData>)->Unit
    lateinit var nextBookmark: (BookmarkData, List<BookmarkData>)->Unit

    init {
        setBackgroundColor(resources.getColor(R.color.darkBackground))
        LayoutInflater.from(context).inflate(R.layout.layout_bookmark, this, true)
        findViewById<ImageButton>(R.id.bookmarkDeleteBtn).setOnClickListener { deleteHandler }

        titleTV = findViewById(R.id.bookmarkTitle)
        findViewById<ImageButton>(obdato.co.zoomplayer.R.id.bookmarkDeleteBtn).setOnClickListener { deleteHandler(bookmarkData) }
        findViewById<ImageButton>(R.id.bookmarkPrevious).setOnClickListener { previousBookmark(bookmarkData, bookmarks) }
        findViewById<ImageButton>(R.id.bookmarkNext).setOnClickListener { nextBookmark(bookmarkData, bookmarks) }
    }

    fun update(data: BookmarkData, bookmarks: List<BookmarkData>) {
        // The click listeners read this bookmark and the list, so `update` must run before the
        // first click.
        bookmarkData = data
        this.bookmarks = bookmarks
        // Passes 1 as the first `format` argument, the same value `ABWidget` uses when
        // `showMillis` is true.
        titleTV.text = data.timestamp.format(1)
    }
}
