/*
 * Contract for recent searches: observe all as LiveData, insert, delete one, or clear everything.
 */
package co.obdato.zoomplayerkotlin.models

import androidx.lifecycle.LiveData

interface RecentSearchDao {
    fun getAll(): LiveData<List<RecentSearch>>

    fun insert(recentSearch: RecentSearch)

    fun deleteAll()

    fun deleteSearch(recentSearch: RecentSearch)
}
