/*
 * Room DAO for loops_table, where each row is a start and end pair for a video path. Loops are
 * added or replaced by id and deleted one at a time by id or all at once by path. They are read
 * either once, for one path, or as LiveData over the whole table. Every write opens its own
 * transaction, and every write and getVideoLoops first assert they are not inside a coroutine
 * transaction. getVideoLoops releases its pooled query before returning, while getAll keeps its
 * query for the LiveData's reruns.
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
public final class VideoLoopDao_Impl implements VideoLoopDao {
  private final RoomDatabase __db;

  // Writes one VideoLoop per insert call: id, path, start and end, in that column order.
  private final EntityInsertionAdapter<VideoLoop> __insertionAdapterOfVideoLoop;

  // Deletes by id only; the path, start and end of the passed loop play no part.
  private final EntityDeletionOrUpdateAdapter<VideoLoop> __deletionAdapterOfVideoLoop;

  // Reused for every deleteVideoLoops call instead of compiling the DELETE each time.
  private final SharedSQLiteStatement __preparedStmtOfDeleteVideoLoops;

  public VideoLoopDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoLoop = new EntityInsertionAdapter<VideoLoop>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `loops_table` (`id`,`path`,`start`,`end`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoLoop value) {
        // An id of 0 means unset: NULL lets SQLite pick a new id, so the loop is added as a new
        // row. Any other id replaces the row that has it.
        if (value.getId() == 0) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPath());
        }
        // start and end are stored as given; nothing here compares or orders them.
        stmt.bindLong(3, value.getStart());
        stmt.bindLong(4, value.getEnd());
      }
    };
    this.__deletionAdapterOfVideoLoop = new EntityDeletionOrUpdateAdapter<VideoLoop>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `loops_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoLoop value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteVideoLoops = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every loop of the path at once. A path with no loops leaves the table unchanged.
        final String _query = "DELETE FROM loops_table WHERE path = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final VideoLoop loop) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVideoLoop.insert(loop);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // handle removes at most the one row with this id, since id is the primary key.
  @Override
  public void deleteLoop(final VideoLoop loop) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfVideoLoop.handle(loop);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteVideoLoops(final String path) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteVideoLoops.acquire();
    int _argIndex = 1;
    // A null path binds NULL, and `path = NULL` is never true, so no row is deleted.
    if (path == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, path);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is returned after endTransaction, including when the delete throws.
      __preparedStmtOfDeleteVideoLoops.release(_stmt);
    }
  }

  @Override
  public List<VideoLoop> getVideoLoops(final String path) {
    // There is no ORDER BY, so loops come back in the order SQLite returns them, not sorted by
    // start.
    final String _sql = "SELECT * FROM loops_table WHERE path = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    // A blocking read: it runs on the calling thread, which must not be the main thread.
    __db.assertNotSuspendingTransaction();
    // The cursor is closed and the query returned to the pool in the finally block, also when
    // reading a row throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
      // Example: for a path with loops (1000, 4000) and (8000, 9500), the list holds two VideoLoop
      // objects with those start and end values. An unknown path gives an empty list.
      final List<VideoLoop> _result = new ArrayList<VideoLoop>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VideoLoop _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        _item = new VideoLoop(_tmpId,_tmpPath,_tmpStart,_tmpEnd);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<VideoLoop>> getAll() {
    // Every loop of every path, unsorted.
    final String _sql = "SELECT * FROM loops_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes loops_table, so any insert or delete in this DAO reruns the query below.
    return __db.getInvalidationTracker().createLiveData(new String[]{"loops_table"}, false, new Callable<List<VideoLoop>>() {
      @Override
      public List<VideoLoop> call() throws Exception {
        // Column indexes are looked up on every run, since each refresh opens a new cursor.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
          final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
          final List<VideoLoop> _result = new ArrayList<VideoLoop>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VideoLoop _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final long _tmpStart;
            _tmpStart = _cursor.getLong(_cursorIndexOfStart);
            final long _tmpEnd;
            _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
            _item = new VideoLoop(_tmpId,_tmpPath,_tmpStart,_tmpEnd);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The LiveData reruns this callable whenever loops_table changes, so the statement is
      // released only when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
