/*
 * Saves recent search queries and lets callers watch them. Writes go to a DBThread that starts
 * when the object is built, while reads return the DAO's LiveData directly.
 */
package co.obdato.zoomplayerkotlin.repositories

import androidx.lifecycle.LiveData
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.models.DBThread
import co.obdato.zoomplayerkotlin.models.RecentSearch
import co.obdato.zoomplayerkotlin.models.RecentSearchDao
import co.obdato.zoomplayerkotlin.models.ZoomPlayerDatabase

class RecentYTVideosRepository(database: ZoomPlayerDatabase = ZoomPlayer.database) {

    private val workerThread = DBThread("co.obdato.zoomplayer.dbthread")
    private val searchesDao: RecentSearchDao = database.recentSearchesDao()

    init { workerThread.start() }

    fun addQuery(query: String) {
        // Each query is stamped with the current wall-clock time in milliseconds.
        workerThread.postTask { searchesDao.insert(RecentSearch(query, System.currentTimeMillis())) }
    }

    fun deleteAll() {
        workerThread.postTask { searchesDao.deleteAll() }
    }

    val all: LiveData<List<RecentSearch>>
        get() = searchesDao.getAll()
}
