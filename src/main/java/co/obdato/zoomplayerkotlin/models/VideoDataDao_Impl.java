/*
 * Implements VideoDataDao on a Room database: it writes VideoData rows through prepared insert,
 * delete and update adapters, and reads them back as VideoMetaData objects that pair each video
 * with its VideoLoop and VideoBookmark rows. Each read runs in a transaction and takes three
 * steps: one pass over the videodata cursor puts every path into two maps of empty lists, the two
 * relationship fetchers then fill those lists with one IN query per chunk of keys, and a second
 * pass over the rewound cursor builds the results. getVideo returns an RxJava Single that fails
 * with EmptyResultSetException when no row matches. The two list queries return LiveData that
 * Room's invalidation tracker recomputes whenever VideoLoop, VideoBookmark or videodata change.
 */
package co.obdato.zoomplayerkotlin.models;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VideoDataDao_Impl implements VideoDataDao {
  // Database handle shared by every method; the adapters and the shared statement compile their
  // SQL against it, and every read or write opens its transaction on it.
  private final RoomDatabase __db;

  // Writes a whole VideoData row; INSERT OR REPLACE replaces an existing row that conflicts on a
  // unique key instead of failing.
  private final EntityInsertionAdapter<VideoData> __insertionAdapterOfVideoData;

  // Deletes by matching the path column only, so the other fields of the passed VideoData play no
  // part in choosing the row.
  private final EntityDeletionOrUpdateAdapter<VideoData> __deletionAdapterOfVideoData;

  // Rewrites every column of the row whose path equals the entity's path.
  private final EntityDeletionOrUpdateAdapter<VideoData> __updateAdapterOfVideoData;

  // Reusable statement for deleteAll; callers must pair acquire with release so it can be handed
  // out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public VideoDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoData = new EntityInsertionAdapter<VideoData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `VideoData` (`lastTimePlayed`,`lastPlaybackPosition`,`playerType`,`favorite`,`thumbPath`,`path`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoData value) {
        // Bind indexes follow the column list in the INSERT text, from lastTimePlayed at 1 to path
        // at 6, so a column added to the SQL needs a matching bind here.
        stmt.bindLong(1, value.getLastTimePlayed());
        stmt.bindLong(2, value.getLastPlaybackPosition());
        // The player type is stored as text produced by PlayerTypeTypeConverter, and a null text
        // is stored as SQL NULL rather than passed to bindString.
        final String _tmp = PlayerTypeTypeConverter.toString(value.getPlayerType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // The boolean is stored as an integer: true becomes 1 and false becomes 0, which is the
        // value the favorite = 1 filter in getAllFavoriteVideos matches.
        final int _tmp_1 = value.getFavorite() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        // Nullable strings go through bindNull, because bindString is not given a null.
        if (value.getThumbPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getThumbPath());
        }
        if (value.getPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPath());
        }
      }
    };
    this.__deletionAdapterOfVideoData = new EntityDeletionOrUpdateAdapter<VideoData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `VideoData` WHERE `path` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoData value) {
        // The path is bound on its own because the WHERE clause is the only placeholder in the
        // DELETE.
        if (value.getPath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPath());
        }
      }
    };
    this.__updateAdapterOfVideoData = new EntityDeletionOrUpdateAdapter<VideoData>(__db) {
      @Override
      public String createQuery() {
        // Both SET path and WHERE path take the same entity path, so this statement cannot move a
        // row to a new path. If no row has that path, nothing changes. OR ABORT makes a constraint
        // violation abort the statement.
        return "UPDATE OR ABORT `VideoData` SET `lastTimePlayed` = ?,`lastPlaybackPosition` = ?,`playerType` = ?,`favorite` = ?,`thumbPath` = ?,`path` = ? WHERE `path` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoData value) {
        // Placeholders 1 to 6 fill the SET list in the same order and with the same conversions as
        // the insertion adapter.
        stmt.bindLong(1, value.getLastTimePlayed());
        stmt.bindLong(2, value.getLastPlaybackPosition());
        final String _tmp = PlayerTypeTypeConverter.toString(value.getPlayerType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final int _tmp_1 = value.getFavorite() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        if (value.getThumbPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getThumbPath());
        }
        if (value.getPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPath());
        }
        // Placeholder 7 belongs to the WHERE clause, so the path is bound a second time here.
        if (value.getPath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPath());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no placeholders and no WHERE clause, so each run removes every row of videodata.
        final String _query = "DELETE FROM videodata";
        return _query;
      }
    };
  }

  @Override
  public void insert(final VideoData videoData) {
    // Rejects a call made inside a suspending Room transaction before a blocking transaction is
    // opened on this thread.
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful runs only after the write returns, so if the adapter throws,
    // endTransaction in the finally block rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVideoData.insert(videoData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteVideo(final VideoData videoData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity's path and runs the DELETE. A path with no matching row deletes
      // nothing and does not throw.
      __deletionAdapterOfVideoData.handle(videoData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateVideo(final VideoData videoData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE for this entity. A path with no stored row changes nothing and raises no
      // error.
      __updateAdapterOfVideoData.handle(videoData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens and released in the finally block
    // after it ends, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Single<VideoMetaData> getVideo(final String path) {
    final String _sql = "SELECT * FROM videodata WHERE path = ?";
    // The query needs one bound argument. It is bound here, once, so every subscription to the
    // Single reuses the same bound statement until finalize releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null path is bound as SQL NULL, and path = NULL matches no row, so the Single then fails
    // with EmptyResultSetException.
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    // The callable does not run here; RxRoom runs it when the Single is subscribed.
    return RxRoom.createSingle(new Callable<VideoMetaData>() {
      @Override
      public VideoMetaData call() throws Exception {
        // The main query and both relationship queries run in one transaction, so the loops and
        // bookmarks read belong to the same database state as the video row.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfLastTimePlayed = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTimePlayed");
            final int _cursorIndexOfLastPlaybackPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlaybackPosition");
            final int _cursorIndexOfPlayerType = CursorUtil.getColumnIndexOrThrow(_cursor, "playerType");
            final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
            final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            // Both maps are keyed by path. Each list created here is later filled in place by a
            // fetcher and then handed to VideoMetaData.
            final ArrayMap<String, ArrayList<VideoLoop>> _collectionLoops = new ArrayMap<String, ArrayList<VideoLoop>>();
            final ArrayMap<String, ArrayList<VideoBookmark>> _collectionBookmarks = new ArrayMap<String, ArrayList<VideoBookmark>>();
            // First pass: every distinct path gets one empty list in each map, and duplicate paths
            // share a single entry.
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfPath);
              ArrayList<VideoLoop> _tmpLoopsCollection = _collectionLoops.get(_tmpKey);
              if (_tmpLoopsCollection == null) {
                _tmpLoopsCollection = new ArrayList<VideoLoop>();
                _collectionLoops.put(_tmpKey, _tmpLoopsCollection);
              }
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfPath);
              ArrayList<VideoBookmark> _tmpBookmarksCollection = _collectionBookmarks.get(_tmpKey_1);
              if (_tmpBookmarksCollection == null) {
                _tmpBookmarksCollection = new ArrayList<VideoBookmark>();
                _collectionBookmarks.put(_tmpKey_1, _tmpBookmarksCollection);
              }
            }
            // Rewinds to before the first row, because the first pass left the cursor past the
            // end.
            _cursor.moveToPosition(-1);
            // The fetchers add rows into the lists already in the maps, so they must run before
            // the second pass reads those lists.
            __fetchRelationshipVideoLoopAscoZoomplayerkotlinModelsVideoLoop(_collectionLoops);
            __fetchRelationshipVideoBookmarkAscoZoomplayerkotlinModelsVideoBookmark(_collectionBookmarks);
            final VideoMetaData _result;
            // Only the first matching row is turned into a result; any further rows with the same
            // path are ignored.
            if(_cursor.moveToFirst()) {
              final VideoData _tmpVideo;
              // VideoData is built unless all six columns are NULL. A row with only path set still
              // yields a VideoData, with its other fields taken from the NULL columns.
              if (!(_cursor.isNull(_cursorIndexOfLastTimePlayed) && _cursor.isNull(_cursorIndexOfLastPlaybackPosition) && _cursor.isNull(_cursorIndexOfPlayerType) && _cursor.isNull(_cursorIndexOfFavorite) && _cursor.isNull(_cursorIndexOfThumbPath) && _cursor.isNull(_cursorIndexOfPath))) {
                final String _tmpPath;
                _tmpPath = _cursor.getString(_cursorIndexOfPath);
                // The path goes through the constructor, and every other field is set afterwards
                // through its setter.
                _tmpVideo = new VideoData(_tmpPath);
                final long _tmpLastTimePlayed;
                _tmpLastTimePlayed = _cursor.getLong(_cursorIndexOfLastTimePlayed);
                _tmpVideo.setLastTimePlayed(_tmpLastTimePlayed);
                final long _tmpLastPlaybackPosition;
                _tmpLastPlaybackPosition = _cursor.getLong(_cursorIndexOfLastPlaybackPosition);
                _tmpVideo.setLastPlaybackPosition(_tmpLastPlaybackPosition);
                final PlayerType _tmpPlayerType;
                _tmpPlayerType = PlayerTypeTypeConverter.toPlayerType(_cursor.getString(_cursorIndexOfPlayerType));
                _tmpVideo.setPlayerType(_tmpPlayerType);
                final boolean _tmpFavorite;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFavorite);
                // Any nonzero stored integer reads as true, so 1 and 2 both become favorite.
                _tmpFavorite = _tmp != 0;
                _tmpVideo.setFavorite(_tmpFavorite);
                String _tmpThumbPath;
                _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
                _tmpVideo.setThumbPath(_tmpThumbPath);
              }  else  {
                _tmpVideo = null;
              }
              // Looks up the lists the fetcher filled for this path. The empty-list fallback means
              // VideoMetaData never receives null collections.
              ArrayList<VideoLoop> _tmpLoopsCollection_1 = _collectionLoops.get(_cursor.getString(_cursorIndexOfPath));
              if (_tmpLoopsCollection_1 == null) {
                _tmpLoopsCollection_1 = new ArrayList<VideoLoop>();
              }
              ArrayList<VideoBookmark> _tmpBookmarksCollection_1 = _collectionBookmarks.get(_cursor.getString(_cursorIndexOfPath));
              if (_tmpBookmarksCollection_1 == null) {
                _tmpBookmarksCollection_1 = new ArrayList<VideoBookmark>();
              }
              _result = new VideoMetaData(_tmpVideo,_tmpLoopsCollection_1,_tmpBookmarksCollection_1);
            }  else  {
              _result = null;
            }
            // An empty cursor leaves the result null. Throwing here skips
            // setTransactionSuccessful, ends the transaction in the finally block, and makes the
            // Single emit an error.
            if (_result == null) {
              throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        // Returns the bound query to Room's pool only when the callable itself is collected,
        // because the Single may run the callable again on each subscription.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<VideoMetaData>> getAllVideos() {
    // ORDER BY without a direction sorts ascending, so the video with the smallest lastTimePlayed
    // comes first.
    final String _sql = "SELECT * FROM videodata ORDER BY lastTimePlayed";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room recomputes the LiveData when any of the three listed tables changes, so edits to loops
    // or bookmarks also refresh the list. The true flag runs the callable inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"VideoLoop","VideoBookmark","videodata"}, true, new Callable<List<VideoMetaData>>() {
      @Override
      public List<VideoMetaData> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfLastTimePlayed = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTimePlayed");
            final int _cursorIndexOfLastPlaybackPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlaybackPosition");
            final int _cursorIndexOfPlayerType = CursorUtil.getColumnIndexOrThrow(_cursor, "playerType");
            final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
            final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final ArrayMap<String, ArrayList<VideoLoop>> _collectionLoops = new ArrayMap<String, ArrayList<VideoLoop>>();
            final ArrayMap<String, ArrayList<VideoBookmark>> _collectionBookmarks = new ArrayMap<String, ArrayList<VideoBookmark>>();
            // First pass, as in getVideo: one shared empty loop list and one bookmark list per
            // distinct path.
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfPath);
              ArrayList<VideoLoop> _tmpLoopsCollection = _collectionLoops.get(_tmpKey);
              if (_tmpLoopsCollection == null) {
                _tmpLoopsCollection = new ArrayList<VideoLoop>();
                _collectionLoops.put(_tmpKey, _tmpLoopsCollection);
              }
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfPath);
              ArrayList<VideoBookmark> _tmpBookmarksCollection = _collectionBookmarks.get(_tmpKey_1);
              if (_tmpBookmarksCollection == null) {
                _tmpBookmarksCollection = new ArrayList<VideoBookmark>();
                _collectionBookmarks.put(_tmpKey_1, _tmpBookmarksCollection);
              }
            }
            // Rewinds so the second loop's moveToNext starts at the first row.
            _cursor.moveToPosition(-1);
            __fetchRelationshipVideoLoopAscoZoomplayerkotlinModelsVideoLoop(_collectionLoops);
            __fetchRelationshipVideoBookmarkAscoZoomplayerkotlinModelsVideoBookmark(_collectionBookmarks);
            // The row count is used only as the initial capacity; the list holds one VideoMetaData
            // per cursor row.
            final List<VideoMetaData> _result = new ArrayList<VideoMetaData>(_cursor.getCount());
            // Each row becomes a VideoMetaData, with the video left null when all six columns are
            // NULL.
            while(_cursor.moveToNext()) {
              final VideoMetaData _item;
              final VideoData _tmpVideo;
              if (!(_cursor.isNull(_cursorIndexOfLastTimePlayed) && _cursor.isNull(_cursorIndexOfLastPlaybackPosition) && _cursor.isNull(_cursorIndexOfPlayerType) && _cursor.isNull(_cursorIndexOfFavorite) && _cursor.isNull(_cursorIndexOfThumbPath) && _cursor.isNull(_cursorIndexOfPath))) {
                final String _tmpPath;
                _tmpPath = _cursor.getString(_cursorIndexOfPath);
                _tmpVideo = new VideoData(_tmpPath);
                final long _tmpLastTimePlayed;
                _tmpLastTimePlayed = _cursor.getLong(_cursorIndexOfLastTimePlayed);
                _tmpVideo.setLastTimePlayed(_tmpLastTimePlayed);
                final long _tmpLastPlaybackPosition;
                _tmpLastPlaybackPosition = _cursor.getLong(_cursorIndexOfLastPlaybackPosition);
                _tmpVideo.setLastPlaybackPosition(_tmpLastPlaybackPosition);
                final PlayerType _tmpPlayerType;
                _tmpPlayerType = PlayerTypeTypeConverter.toPlayerType(_cursor.getString(_cursorIndexOfPlayerType));
                _tmpVideo.setPlayerType(_tmpPlayerType);
                final boolean _tmpFavorite;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFavorite);
                _tmpFavorite = _tmp != 0;
                _tmpVideo.setFavorite(_tmpFavorite);
                String _tmpThumbPath;
                _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
                _tmpVideo.setThumbPath(_tmpThumbPath);
              }  else  {
                _tmpVideo = null;
              }
              // Rows with the same path receive the same list instances, so their loops and
              // bookmarks are shared objects.
              ArrayList<VideoLoop> _tmpLoopsCollection_1 = _collectionLoops.get(_cursor.getString(_cursorIndexOfPath));
              if (_tmpLoopsCollection_1 == null) {
                _tmpLoopsCollection_1 = new ArrayList<VideoLoop>();
              }
              ArrayList<VideoBookmark> _tmpBookmarksCollection_1 = _collectionBookmarks.get(_cursor.getString(_cursorIndexOfPath));
              if (_tmpBookmarksCollection_1 == null) {
                _tmpBookmarksCollection_1 = new ArrayList<VideoBookmark>();
              }
              _item = new VideoMetaData(_tmpVideo,_tmpLoopsCollection_1,_tmpBookmarksCollection_1);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<VideoMetaData>> getAllFavoriteVideos() {
    // Only rows whose favorite column stores exactly 1 match, which is the value the adapters
    // write for true. The result is sorted by ascending lastTimePlayed.
    final String _sql = "SELECT * FROM videodata WHERE favorite = 1 ORDER BY lastTimePlayed";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches the same three tables as getAllVideos, so changing a loop or bookmark of any video
    // also re-runs this favorites query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"VideoLoop","VideoBookmark","videodata"}, true, new Callable<List<VideoMetaData>>() {
      @Override
      public List<VideoMetaData> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfLastTimePlayed = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTimePlayed");
            final int _cursorIndexOfLastPlaybackPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlaybackPosition");
            final int _cursorIndexOfPlayerType = CursorUtil.getColumnIndexOrThrow(_cursor, "playerType");
            final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
            final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final ArrayMap<String, ArrayList<VideoLoop>> _collectionLoops = new ArrayMap<String, ArrayList<VideoLoop>>();
            final ArrayMap<String, ArrayList<VideoBookmark>> _collectionBookmarks = new ArrayMap<String, ArrayList<VideoBookmark>>();
            // Apart from the WHERE clause, the row mapping below matches getAllVideos step by
            // step.
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfPath);
              ArrayList<VideoLoop> _tmpLoopsCollection = _collectionLoops.get(_tmpKey);
              if (_tmpLoopsCollection == null) {
                _tmpLoopsCollection = new ArrayList<VideoLoop>();
                _collectionLoops.put(_tmpKey, _tmpLoopsCollection);
              }
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfPath);
              ArrayList<VideoBookmark> _tmpBookmarksCollection = _collectionBookmarks.get(_tmpKey_1);
              if (_tmpBookmarksCollection == null) {
                _tmpBookmarksCollection = new ArrayList<VideoBookmark>();
                _collectionBookmarks.put(_tmpKey_1, _tmpBookmarksCollection);
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipVideoLoopAscoZoomplayerkotlinModelsVideoLoop(_collectionLoops);
            __fetchRelationshipVideoBookmarkAscoZoomplayerkotlinModelsVideoBookmark(_collectionBookmarks);
            final List<VideoMetaData> _result = new ArrayList<VideoMetaData>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final VideoMetaData _item;
              final VideoData _tmpVideo;
              if (!(_cursor.isNull(_cursorIndexOfLastTimePlayed) && _cursor.isNull(_cursorIndexOfLastPlaybackPosition) && _cursor.isNull(_cursorIndexOfPlayerType) && _cursor.isNull(_cursorIndexOfFavorite) && _cursor.isNull(_cursorIndexOfThumbPath) && _cursor.isNull(_cursorIndexOfPath))) {
                final String _tmpPath;
                _tmpPath = _cursor.getString(_cursorIndexOfPath);
                _tmpVideo = new VideoData(_tmpPath);
                final long _tmpLastTimePlayed;
                _tmpLastTimePlayed = _cursor.getLong(_cursorIndexOfLastTimePlayed);
                _tmpVideo.setLastTimePlayed(_tmpLastTimePlayed);
                final long _tmpLastPlaybackPosition;
                _tmpLastPlaybackPosition = _cursor.getLong(_cursorIndexOfLastPlaybackPosition);
                _tmpVideo.setLastPlaybackPosition(_tmpLastPlaybackPosition);
                final PlayerType _tmpPlayerType;
                _tmpPlayerType = PlayerTypeTypeConverter.toPlayerType(_cursor.getString(_cursorIndexOfPlayerType));
                _tmpVideo.setPlayerType(_tmpPlayerType);
                final boolean _tmpFavorite;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFavorite);
                _tmpFavorite = _tmp != 0;
                _tmpVideo.setFavorite(_tmpFavorite);
                String _tmpThumbPath;
                _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
                _tmpVideo.setThumbPath(_tmpThumbPath);
              }  else  {
                _tmpVideo = null;
              }
              ArrayList<VideoLoop> _tmpLoopsCollection_1 = _collectionLoops.get(_cursor.getString(_cursorIndexOfPath));
              if (_tmpLoopsCollection_1 == null) {
                _tmpLoopsCollection_1 = new ArrayList<VideoLoop>();
              }
              ArrayList<VideoBookmark> _tmpBookmarksCollection_1 = _collectionBookmarks.get(_cursor.getString(_cursorIndexOfPath));
              if (_tmpBookmarksCollection_1 == null) {
                _tmpBookmarksCollection_1 = new ArrayList<VideoBookmark>();
              }
              _item = new VideoMetaData(_tmpVideo,_tmpLoopsCollection_1,_tmpBookmarksCollection_1);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  private void __fetchRelationshipVideoLoopAscoZoomplayerkotlinModelsVideoLoop(
      final ArrayMap<String, ArrayList<VideoLoop>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // An empty map, for example after a query that matched no videos, returns before any SQL is
    // built.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Maps larger than the bind limit are split into chunks of at most that size and handled by
    // recursion. With a limit of L and 2L+3 keys, the recursive calls get L, L and then 3 keys.
    // The chunk maps hold the same list objects as the caller's map, so rows added there reach the
    // caller.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      ArrayMap<String, ArrayList<VideoLoop>> _tmpInnerMap = new ArrayMap<String, ArrayList<VideoLoop>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipVideoLoopAscoZoomplayerkotlinModelsVideoLoop(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<VideoLoop>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the last partial chunk, which the size check inside the loop never reaches.
      if(_tmpIndex > 0) {
        __fetchRelationshipVideoLoopAscoZoomplayerkotlinModelsVideoLoop(_tmpInnerMap);
      }
      return;
    }
    // Builds an IN clause with one placeholder per key; three keys give IN (?,?,?).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`path`,`start`,`end` FROM `VideoLoop` WHERE `path` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the key set's iteration order, starting at index 1, and their count equals
    // the number of placeholders appended above.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // This query runs inside whatever transaction the caller holds; every caller in this class
    // opens one first.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // The key column is looked up leniently. If it is absent, no row can be matched to a list,
      // so the method returns with the lists left empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "path");
      if (_itemKeyIndex == -1) {
        return;
      }
      // A missing column makes its value fall back below to 0 for numbers or null for the path,
      // instead of throwing.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndex(_cursor, "path");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndex(_cursor, "start");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndex(_cursor, "end");
      while(_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        // A row whose path is not a key in the map gets no list and is skipped.
        final ArrayList<VideoLoop> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final VideoLoop _item_1;
          final long _tmpId;
          if (_cursorIndexOfId == -1) {
            _tmpId = 0;
          } else {
            _tmpId = _cursor.getLong(_cursorIndexOfId);
          }
          final String _tmpPath;
          if (_cursorIndexOfPath == -1) {
            _tmpPath = null;
          } else {
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
          }
          final long _tmpStart;
          if (_cursorIndexOfStart == -1) {
            _tmpStart = 0;
          } else {
            _tmpStart = _cursor.getLong(_cursorIndexOfStart);
          }
          final long _tmpEnd;
          if (_cursorIndexOfEnd == -1) {
            _tmpEnd = 0;
          } else {
            _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
          }
          // The loop is added to the list from the map, which is the same object the caller will
          // put into VideoMetaData.
          _item_1 = new VideoLoop(_tmpId,_tmpPath,_tmpStart,_tmpEnd);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  private void __fetchRelationshipVideoBookmarkAscoZoomplayerkotlinModelsVideoBookmark(
      final ArrayMap<String, ArrayList<VideoBookmark>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Splits maps larger than the bind limit into chunks and recurses. The chunk maps share their
    // list objects with the caller's map.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      ArrayMap<String, ArrayList<VideoBookmark>> _tmpInnerMap = new ArrayMap<String, ArrayList<VideoBookmark>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipVideoBookmarkAscoZoomplayerkotlinModelsVideoBookmark(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<VideoBookmark>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Handles the trailing chunk of fewer than the limit keys.
      if(_tmpIndex > 0) {
        __fetchRelationshipVideoBookmarkAscoZoomplayerkotlinModelsVideoBookmark(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects id, path and position for every bookmark whose path is one of the keys; each key
    // binds one placeholder.
    _stringBuilder.append("SELECT `id`,`path`,`position` FROM `VideoBookmark` WHERE `path` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Without a path column no bookmark can be matched to a key, so the method returns and
      // leaves every list empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "path");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndex(_cursor, "path");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndex(_cursor, "position");
      while(_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        // Bookmarks whose path has no list in the map are dropped.
        final ArrayList<VideoBookmark> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final VideoBookmark _item_1;
          final long _tmpId;
          if (_cursorIndexOfId == -1) {
            _tmpId = 0;
          } else {
            _tmpId = _cursor.getLong(_cursorIndexOfId);
          }
          final String _tmpPath;
          if (_cursorIndexOfPath == -1) {
            _tmpPath = null;
          } else {
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
          }
          final long _tmpPosition;
          // A missing position column yields 0 instead of an exception.
          if (_cursorIndexOfPosition == -1) {
            _tmpPosition = 0;
          } else {
            _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
          }
          // The bookmark is appended to the list shared with the caller's map, which is how it
          // reaches the VideoMetaData built afterwards.
          _item_1 = new VideoBookmark(_tmpId,_tmpPath,_tmpPosition);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
