/*
 * Room DAO for bookmarks_table. Bookmarks are written with INSERT OR REPLACE keyed on id, removed
 * either by id or by asset path plus time, and read back per asset. Each write runs in its own
 * transaction on the shared RoomDatabase, so it commits whole or not at all. The compiled
 * statements are built once in the constructor and reused, while the per-asset read borrows a
 * pooled query and returns it once the cursor is closed. Every method first checks that it is not
 * called inside a coroutine transaction.
 */
package co.obdato.zoomplayerkotlin.models;

import android.database.Cursor;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class BookmarkDao_Impl implements BookmarkDao {
  private final RoomDatabase __db;

  // Writes one Bookmark per insert call, binding its six fields to the placeholders in column
  // order.
  private final EntityInsertionAdapter<Bookmark> __insertionAdapterOfBookmark;

  // Deletes by id only: the other fields of the passed Bookmark are not compared with the stored
  // row.
  private final EntityDeletionOrUpdateAdapter<Bookmark> __deletionAdapterOfBookmark;

  // A shared DELETE by asset path and time; it is acquired and released around each use rather
  // than compiled again.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public BookmarkDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookmark = new EntityInsertionAdapter<Bookmark>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `bookmarks_table` (`id`,`milliseconds`,`assetPath`,`title`,`thumbnailPath`,`color`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Bookmark value) {
        // An id of 0 means unset: NULL lets SQLite pick a new id (`id` is the rowid), so the
        // bookmark is added as a new row. Any other id replaces the row that has it.
        if (value.getId() == 0) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        stmt.bindLong(2, value.getMilliseconds());
        if (value.getAssetPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAssetPath());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        if (value.getThumbnailPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getThumbnailPath());
        }
        if (value.getColor() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getColor());
        }
      }
    };
    this.__deletionAdapterOfBookmark = new EntityDeletionOrUpdateAdapter<Bookmark>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `bookmarks_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Bookmark value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No unique constraint covers assetPath and milliseconds, so two bookmarks at the same
        // spot are both removed.
        final String _query = "DELETE FROM bookmarks_table WHERE assetPath = ? AND milliseconds = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Bookmark bookmark) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBookmark.insert(bookmark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes each bookmark in the array within one transaction. An empty array deletes nothing, and
  // if any delete throws, none of them stay applied.
  @Override
  public void delete(final Bookmark... bookmark) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfBookmark.handleMultiple(bookmark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String assetPath, final long milliseconds) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // A null path binds NULL, and `assetPath = NULL` is never true in SQL, so nothing is deleted.
    if (assetPath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, assetPath);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, milliseconds);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after endTransaction so that it is free for the next caller,
      // even when the delete throws.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<Bookmark> getAssetBookmarks(final String assetPath) {
    // In playback order.
    final String _sql = "SELECT * FROM bookmarks_table WHERE assetPath = ? ORDER BY milliseconds";
    // A pooled query with room for one bound argument; it goes back to the pool in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (assetPath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, assetPath);
    }
    __db.assertNotSuspendingTransaction();
    // Runs on the calling thread and blocks until the cursor is ready.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the column order of SELECT * does not shift the fields; a
      // missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMilliseconds = CursorUtil.getColumnIndexOrThrow(_cursor, "milliseconds");
      final int _cursorIndexOfAssetPath = CursorUtil.getColumnIndexOrThrow(_cursor, "assetPath");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfThumbnailPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailPath");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      // The list is never null, and no matching rows give an empty list. Example: rows at 30000
      // and 5000 ms come back as 5000, then 30000.
      final List<Bookmark> _result = new ArrayList<Bookmark>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Bookmark _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpMilliseconds;
        _tmpMilliseconds = _cursor.getLong(_cursorIndexOfMilliseconds);
        final String _tmpAssetPath;
        _tmpAssetPath = _cursor.getString(_cursorIndexOfAssetPath);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpThumbnailPath;
        _tmpThumbnailPath = _cursor.getString(_cursorIndexOfThumbnailPath);
        final Integer _tmpColor;
        // color is the one nullable numeric column, and checking isNull keeps a NULL from being
        // read as 0.
        if (_cursor.isNull(_cursorIndexOfColor)) {
          _tmpColor = null;
        } else {
          _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        }
        _item = new Bookmark(_tmpId,_tmpMilliseconds,_tmpAssetPath,_tmpTitle,_tmpThumbnailPath,_tmpColor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
