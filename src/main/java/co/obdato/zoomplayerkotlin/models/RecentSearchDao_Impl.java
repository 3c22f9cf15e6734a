/*
 * Room DAO for the RecentSearch table, which holds one row per query text with the timestamp of
 * its latest insert. Insert and the two deletes each run in their own transaction. getAll returns
 * LiveData that Room's invalidation tracker refreshes whenever the table changes, with the newest
 * query first. A row is deleted by its query text alone, and deleteAll empties the table in one
 * statement.
 */
package co.obdato.zoomplayerkotlin.models;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecentSearchDao_Impl implements RecentSearchDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RecentSearch> __insertionAdapterOfRecentSearch;

  // Deletes the row whose query text equals the given one; the timestamp is not compared.
  private final EntityDeletionOrUpdateAdapter<RecentSearch> __deletionAdapterOfRecentSearch;

  // One statement with no arguments, reused for every deleteAll call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public RecentSearchDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecentSearch = new EntityInsertionAdapter<RecentSearch>(__db) {
      @Override
      public String createQuery() {
        // The query text is the key: searching for it again replaces its row, so it is listed
        // once, with the time of the latest search.
        return "INSERT OR REPLACE INTO `RecentSearch` (`query`,`timestamp`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentSearch value) {
        if (value.getQuery() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getQuery());
        }
        stmt.bindLong(2, value.getTimestamp());
      }
    };
    this.__deletionAdapterOfRecentSearch = new EntityDeletionOrUpdateAdapter<RecentSearch>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `RecentSearch` WHERE `query` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentSearch value) {
        // A null query binds NULL, which `query = NULL` never matches.
        if (value.getQuery() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getQuery());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RecentSearch";
        return _query;
      }
    };
  }

  @Override
  public void insert(final RecentSearch recentSearch) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecentSearch.insert(recentSearch);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Uses handle, which deletes the one row; a query that is not in the table leaves the table
  // unchanged.
  @Override
  public void deleteSearch(final RecentSearch recentSearch) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfRecentSearch.handle(recentSearch);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, whether or not the delete succeeded.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<RecentSearch>> getAll() {
    // Most recent search first.
    final String _sql = "SELECT * FROM RecentSearch ORDER BY timestamp DESC";
    // There are no arguments, so the query is acquired with zero bind slots and reused on every
    // rerun.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable reruns when RecentSearch changes and the LiveData is active. The false flag
    // means the read runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"RecentSearch"}, false, new Callable<List<RecentSearch>>() {
      @Override
      public List<RecentSearch> call() throws Exception {
        // This runs on a background executor when the LiveData refreshes, not when getAll is
        // called.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfQuery = CursorUtil.getColumnIndexOrThrow(_cursor, "query");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          // Example: rows (a, 100) and (b, 200) come back as b, then a. An empty table gives an
          // empty list.
          final List<RecentSearch> _result = new ArrayList<RecentSearch>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RecentSearch _item;
            final String _tmpQuery;
            _tmpQuery = _cursor.getString(_cursorIndexOfQuery);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _item = new RecentSearch(_tmpQuery,_tmpTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query stays held for as long as the callable lives, since every refresh reuses
      // it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
