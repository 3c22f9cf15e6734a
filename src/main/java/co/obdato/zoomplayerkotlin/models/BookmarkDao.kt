/*
 * Contract for bookmark storage per asset, deleting either by object or by asset path plus
 * millisecond position.
 */
package co.obdato.zoomplayerkotlin.models

interface BookmarkDao {
    fun getAssetBookmarks(assetPath: String): List<Bookmark>

    fun insert(bookmark: Bookmark)

    fun delete(vararg bookmark: Bookmark)

    fun delete(assetPath: String, milliseconds: Long)
}
