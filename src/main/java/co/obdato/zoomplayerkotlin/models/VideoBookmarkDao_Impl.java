/*
 * Room DAO for the VideoBookmark table, which stores a playback position for a video path. Inserts
 * use INSERT OR REPLACE keyed on id and deletes match on id, each in its own transaction. Both
 * reads return LiveData: getAll watches the whole table, and getVideoBookmarks watches one path
 * sorted by position. Room reruns their queries whenever VideoBookmark changes. Each reading
 * callable keeps its pooled query until the callable is finalized.
 */
package co.obdato.zoomplayerkotlin.models;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VideoBookmarkDao_Impl implements VideoBookmarkDao {
  private final RoomDatabase __db;

  // Holds the compiled insert; each insert call binds one VideoBookmark's id, path and position to
  // it.
  private final EntityInsertionAdapter<VideoBookmark> __insertionAdapterOfVideoBookmark;

  // Deletes by id only; the path and position of the passed object are ignored.
  private final EntityDeletionOrUpdateAdapter<VideoBookmark> __deletionAdapterOfVideoBookmark;

  public VideoBookmarkDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoBookmark = new EntityInsertionAdapter<VideoBookmark>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `VideoBookmark` (`id`,`path`,`position`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoBookmark value) {
        // An id of 0 means unset: NULL lets SQLite pick a new id, so the bookmark is added as a
        // new row. Any other id replaces the row that has it.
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
        stmt.bindLong(3, value.getPosition());
      }
    };
    this.__deletionAdapterOfVideoBookmark = new EntityDeletionOrUpdateAdapter<VideoBookmark>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `VideoBookmark` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoBookmark value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  // One row per call. A failure rolls the transaction back and leaves the table as it was.
  @Override
  public void insert(final VideoBookmark videoBookmark) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVideoBookmark.insert(videoBookmark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // handle deletes the row with this id; finding no matching row is not an error.
  @Override
  public void delete(final VideoBookmark videoBookmark) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfVideoBookmark.handle(videoBookmark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<VideoBookmark>> getAll() {
    // There is no ORDER BY, so the list comes in whatever order SQLite returns.
    final String _sql = "SELECT * FROM VideoBookmark";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The observed table is VideoBookmark, and any write to it triggers a fresh run of call().
    return __db.getInvalidationTracker().createLiveData(new String[]{"VideoBookmark"}, false, new Callable<List<VideoBookmark>>() {
      @Override
      public List<VideoBookmark> call() throws Exception {
        // Executed again on every refresh with the same bound statement.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          // Columns are looked up by name once per run, and an empty table yields an empty list.
          final List<VideoBookmark> _result = new ArrayList<VideoBookmark>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VideoBookmark _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final long _tmpPosition;
            _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
            _item = new VideoBookmark(_tmpId,_tmpPath,_tmpPosition);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<VideoBookmark>> getVideoBookmarks(final String path) {
    // In playback order.
    final String _sql = "SELECT * FROM VideoBookmark WHERE path = ? ORDER BY position";
    // One bind slot, filled once here, so every rerun of the callable queries the same path.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // path is NOT NULL in the table, so a null argument binds NULL and the LiveData holds an empty
    // list.
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    // Watches the whole VideoBookmark table, so a change to another path's bookmarks reruns this
    // query too.
    return __db.getInvalidationTracker().createLiveData(new String[]{"VideoBookmark"}, false, new Callable<List<VideoBookmark>>() {
      @Override
      public List<VideoBookmark> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          // Example: positions 9000 and 1200 for the path come back as 1200, then 9000.
          final List<VideoBookmark> _result = new ArrayList<VideoBookmark>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VideoBookmark _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final long _tmpPosition;
            _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
            _item = new VideoBookmark(_tmpId,_tmpPath,_tmpPosition);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound path must survive across reruns, so the query goes back to the pool only when
      // the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
