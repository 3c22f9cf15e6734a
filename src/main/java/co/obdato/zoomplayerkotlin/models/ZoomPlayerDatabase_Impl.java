/*
 * Room database implementation for schema version 3: five tables plus a VideoLoop view over
 * loops_table. createOpenHelper wires up a RoomOpenHelper whose delegate creates, drops and
 * validates the schema, and hands it to the configured SQLite open-helper factory.
 * createInvalidationTracker tells Room which tables LiveData queries can watch, including the
 * mapping from the view to its table. The five DAOs are created lazily, once each, under the
 * database's lock, and shared by every caller. clearAllTables empties every table in one
 * transaction, then checkpoints and vacuums the file.
 */
package co.obdato.zoomplayerkotlin.models;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;
import androidx.room.util.ViewInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;

import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ZoomPlayerDatabase_Impl extends ZoomPlayerDatabase {
  // The schema, one statement for each table and the view. VideoDataDao_Impl writes `VideoData`
  // and reads `videodata`: the same table, since SQLite names ignore case.
  private static final String CREATE_VIDEO_DATA = "CREATE TABLE IF NOT EXISTS `VideoData` (`lastTimePlayed` INTEGER NOT NULL, `lastPlaybackPosition` INTEGER NOT NULL, `playerType` TEXT NOT NULL, `favorite` INTEGER NOT NULL, `thumbPath` TEXT, `path` TEXT NOT NULL, PRIMARY KEY(`path`))";

  // With AUTOINCREMENT, the ids SQLite picks only grow and are never reused, even after the row
  // with the highest id is deleted.
  private static final String CREATE_LOOPS_TABLE = "CREATE TABLE IF NOT EXISTS `loops_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL)";

  // Same id scheme as loops_table: AUTOINCREMENT ids, with path and position both required.
  private static final String CREATE_VIDEO_BOOKMARK = "CREATE TABLE IF NOT EXISTS `VideoBookmark` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT NOT NULL, `position` INTEGER NOT NULL)";

  // The same columns, types and constraints as MIGRATION_2_3 leaves, so a migrated database and a
  // new one have the same table.
  private static final String CREATE_BOOKMARKS_TABLE = "CREATE TABLE IF NOT EXISTS `bookmarks_table` (`id` INTEGER NOT NULL, `milliseconds` INTEGER NOT NULL, `assetPath` TEXT NOT NULL, `title` TEXT NOT NULL, `thumbnailPath` TEXT, `color` INTEGER, PRIMARY KEY(`id`))";

  // query is the primary key, so there is at most one row per query text.
  private static final String CREATE_RECENT_SEARCH = "CREATE TABLE IF NOT EXISTS `RecentSearch` (`query` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`query`))";

  // VideoLoopDao writes loops_table while VideoDataDao_Impl reads loops from `VideoLoop`: the view
  // makes both see the same rows. SQLite stores this statement without IF NOT EXISTS, which is the
  // text onValidateSchema expects.
  private static final String CREATE_VIDEO_LOOP_VIEW = "CREATE VIEW IF NOT EXISTS `VideoLoop` AS SELECT `id`, `path`, `start`, `end` FROM `loops_table`";

  // Stored in room_master_table and checked on every open. The schema is written by hand, so this
  // is a fixed string (the MD5 of the six statements above): change it along with the schema.
  private static final String IDENTITY_HASH = "6f4c9894989916b7e58844da0ad569f5";

  // Each DAO field is volatile so that the unlocked null check in its getter sees a fully built
  // DAO from another thread.
  private volatile VideoDataDao _videoDataDao;

  private volatile VideoLoopDao _videoLoopDao;

  private volatile VideoBookmarkDao _videoBookmarkDao;

  private volatile BookmarkDao _bookmarkDao;

  private volatile RecentSearchDao _recentSearchDao;

  // Room calls this once while setting up the database, to build the helper that creates, migrates
  // and checks the file.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 3 is the schema version. An older file is migrated up to it before use, and a file with no
    // schema gets createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs only for a new, empty file. The view is created last, after loops_table, which it
        // reads from.
        _db.execSQL(CREATE_VIDEO_DATA);
        _db.execSQL(CREATE_LOOPS_TABLE);
        _db.execSQL(CREATE_VIDEO_BOOKMARK);
        _db.execSQL(CREATE_BOOKMARKS_TABLE);
        _db.execSQL(CREATE_RECENT_SEARCH);
        _db.execSQL(CREATE_VIDEO_LOOP_VIEW);
        // Room's own bookkeeping table. It is not in the invalidation tracker, and clearAllTables
        // leaves it alone.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps exactly one hash row, however often this runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      // Used when Room falls back to a destructive migration; after dropping the tables, it tells
      // each registered callback.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // The view goes first, before the table it selects from.
        _db.execSQL("DROP VIEW IF EXISTS `VideoLoop`");
        _db.execSQL("DROP TABLE IF EXISTS `VideoData`");
        _db.execSQL("DROP TABLE IF EXISTS `loops_table`");
        _db.execSQL("DROP TABLE IF EXISTS `VideoBookmark`");
        _db.execSQL("DROP TABLE IF EXISTS `bookmarks_table`");
        _db.execSQL("DROP TABLE IF EXISTS `RecentSearch`");
        // Callbacks registered on the database builder, if any; the null check covers having none.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file, so the callbacks see the finished schema.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Order matters for callbacks: by the time their onOpen runs, mDatabase is set and the
        // invalidation tracker is watching this database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops Room's FTS sync triggers before migrations run. The schema declares no FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Empty, because with no FTS tables there are no sync triggers to recreate.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Called after creation and after migrations. It returns the first table or view whose live
      // definition differs from the expected one, and Room then throws with that message.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives the name, declared type, NOT NULL flag, position in the primary key (0
        // means not part of it) and default value. thumbPath is the only nullable column here.
        final HashMap<String, TableInfo.Column> _columnsVideoData = new HashMap<String, TableInfo.Column>(6);
        _columnsVideoData.put("lastTimePlayed", new TableInfo.Column("lastTimePlayed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoData.put("lastPlaybackPosition", new TableInfo.Column("lastPlaybackPosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoData.put("playerType", new TableInfo.Column("playerType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoData.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoData.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoData.put("path", new TableInfo.Column("path", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoData = new TableInfo("VideoData", _columnsVideoData, _foreignKeysVideoData, _indicesVideoData);
        final TableInfo _existingVideoData = TableInfo.read(_db, "VideoData");
        // A difference in any column, foreign key or index fails validation.
        if (! _infoVideoData.equals(_existingVideoData)) {
          return new RoomOpenHelper.ValidationResult(false, "VideoData(co.obdato.zoomplayerkotlin.models.VideoData).\n"
                  + " Expected:\n" + _infoVideoData + "\n"
                  + " Found:\n" + _existingVideoData);
        }
        // Must match CREATE_LOOPS_TABLE: id is at primary key position 1, and all four columns are
        // NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsLoopsTable = new HashMap<String, TableInfo.Column>(4);
        _columnsLoopsTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoopsTable.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoopsTable.put("start", new TableInfo.Column("start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoopsTable.put("end", new TableInfo.Column("end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLoopsTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLoopsTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLoopsTable = new TableInfo("loops_table", _columnsLoopsTable, _foreignKeysLoopsTable, _indicesLoopsTable);
        final TableInfo _existingLoopsTable = TableInfo.read(_db, "loops_table");
        if (! _infoLoopsTable.equals(_existingLoopsTable)) {
          return new RoomOpenHelper.ValidationResult(false, "loops_table(co.obdato.zoomplayerkotlin.models.VideoLoop).\n"
                  + " Expected:\n" + _infoLoopsTable + "\n"
                  + " Found:\n" + _existingLoopsTable);
        }
        // Must match CREATE_VIDEO_BOOKMARK: three NOT NULL columns, with id as the primary key.
        final HashMap<String, TableInfo.Column> _columnsVideoBookmark = new HashMap<String, TableInfo.Column>(3);
        _columnsVideoBookmark.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoBookmark.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoBookmark.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoBookmark = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoBookmark = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoBookmark = new TableInfo("VideoBookmark", _columnsVideoBookmark, _foreignKeysVideoBookmark, _indicesVideoBookmark);
        final TableInfo _existingVideoBookmark = TableInfo.read(_db, "VideoBookmark");
        if (! _infoVideoBookmark.equals(_existingVideoBookmark)) {
          return new RoomOpenHelper.ValidationResult(false, "VideoBookmark(co.obdato.zoomplayerkotlin.models.VideoBookmark).\n"
                  + " Expected:\n" + _infoVideoBookmark + "\n"
                  + " Found:\n" + _existingVideoBookmark);
        }
        // thumbnailPath and color are the nullable columns, and they must stay so, since the
        // bookmark DAO binds NULL for them.
        final HashMap<String, TableInfo.Column> _columnsBookmarksTable = new HashMap<String, TableInfo.Column>(6);
        _columnsBookmarksTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmarksTable.put("milliseconds", new TableInfo.Column("milliseconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmarksTable.put("assetPath", new TableInfo.Column("assetPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmarksTable.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmarksTable.put("thumbnailPath", new TableInfo.Column("thumbnailPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmarksTable.put("color", new TableInfo.Column("color", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookmarksTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookmarksTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookmarksTable = new TableInfo("bookmarks_table", _columnsBookmarksTable, _foreignKeysBookmarksTable, _indicesBookmarksTable);
        final TableInfo _existingBookmarksTable = TableInfo.read(_db, "bookmarks_table");
        if (! _infoBookmarksTable.equals(_existingBookmarksTable)) {
          return new RoomOpenHelper.ValidationResult(false, "bookmarks_table(co.obdato.zoomplayerkotlin.models.Bookmark).\n"
                  + " Expected:\n" + _infoBookmarksTable + "\n"
                  + " Found:\n" + _existingBookmarksTable);
        }
        // query is both NOT NULL and the primary key, matching CREATE_RECENT_SEARCH.
        final HashMap<String, TableInfo.Column> _columnsRecentSearch = new HashMap<String, TableInfo.Column>(2);
        _columnsRecentSearch.put("query", new TableInfo.Column("query", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentSearch.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentSearch = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecentSearch = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecentSearch = new TableInfo("RecentSearch", _columnsRecentSearch, _foreignKeysRecentSearch, _indicesRecentSearch);
        final TableInfo _existingRecentSearch = TableInfo.read(_db, "RecentSearch");
        if (! _infoRecentSearch.equals(_existingRecentSearch)) {
          return new RoomOpenHelper.ValidationResult(false, "RecentSearch(co.obdato.zoomplayerkotlin.models.RecentSearch).\n"
                  + " Expected:\n" + _infoRecentSearch + "\n"
                  + " Found:\n" + _existingRecentSearch);
        }
        // Views are compared by their stored SQL text, so a change in the spacing or quoting of
        // the view fails validation.
        final ViewInfo _infoVideoLoop = new ViewInfo("VideoLoop", "CREATE VIEW `VideoLoop` AS SELECT `id`, `path`, `start`, `end` FROM `loops_table`");
        final ViewInfo _existingVideoLoop = ViewInfo.read(_db, "VideoLoop");
        if (! _infoVideoLoop.equals(_existingVideoLoop)) {
          return new RoomOpenHelper.ValidationResult(false, "VideoLoop(co.obdato.zoomplayerkotlin.models.VideoLoop).\n"
                  + " Expected:\n" + _infoVideoLoop + "\n"
                  + " Found:\n" + _existingVideoLoop);
        }
        // Every table and the view match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The file name comes from the configuration. The helper from the configured factory opens the
    // file and calls back into the RoomOpenHelper built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so the SQLite implementation behind the helper is
    // chosen by the database builder.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Room calls this while setting up the database. The tracker installs triggers on the named
  // tables to record writes.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty: there are no FTS tables with shadow tables to track.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // The tracker looks views up by their lower-cased name. An observer of `VideoLoop` is told
    // about changes to loops_table.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(1);
    HashSet<String> _tables = new HashSet<String>(1);
    _tables.add("loops_table");
    _viewTables.put("videoloop", _tables);
    // Observers may name these five tables or the VideoLoop view.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "VideoData","loops_table","VideoBookmark","bookmarks_table","RecentSearch");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // One transaction: either every table is emptied or, if a delete throws, none is.
      super.beginTransaction();
      // These are row deletes only. The tables and the VideoLoop view stay, and the view shows no
      // rows once loops_table is empty.
      _db.execSQL("DELETE FROM `VideoData`");
      _db.execSQL("DELETE FROM `loops_table`");
      _db.execSQL("DELETE FROM `VideoBookmark`");
      _db.execSQL("DELETE FROM `bookmarks_table`");
      _db.execSQL("DELETE FROM `RecentSearch`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even if a delete failed. A full WAL checkpoint writes pending changes into the main
      // file before VACUUM shrinks it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while the caller still holds an
      // outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public VideoDataDao videoDataDao() {
    // Double-checked creation: the first call takes the lock and builds the DAO, and later calls
    // return it without locking.
    if (_videoDataDao != null) {
      return _videoDataDao;
    } else {
      // The second null check stops two threads that both missed the fast path from building two
      // DAOs.
      synchronized(this) {
        if(_videoDataDao == null) {
          _videoDataDao = new VideoDataDao_Impl(this);
        }
        return _videoDataDao;
      }
    }
  }

  // Same lazy, locked creation as videoDataDao, for the loops DAO.
  @Override
  public VideoLoopDao videoLoopDao() {
    if (_videoLoopDao != null) {
      return _videoLoopDao;
    } else {
      synchronized(this) {
        if(_videoLoopDao == null) {
          _videoLoopDao = new VideoLoopDao_Impl(this);
        }
        return _videoLoopDao;
      }
    }
  }

  // Same lazy, locked creation as videoDataDao, for the VideoBookmark DAO.
  @Override
  public VideoBookmarkDao videoBookmarkDao() {
    if (_videoBookmarkDao != null) {
      return _videoBookmarkDao;
    } else {
      synchronized(this) {
        if(_videoBookmarkDao == null) {
          _videoBookmarkDao = new VideoBookmarkDao_Impl(this);
        }
        return _videoBookmarkDao;
      }
    }
  }

  // Same lazy, locked creation as videoDataDao, for the bookmarks_table DAO.
  @Override
  public BookmarkDao bookmarksDao() {
    if (_bookmarkDao != null) {
      return _bookmarkDao;
    } else {
      synchronized(this) {
        if(_bookmarkDao == null) {
          _bookmarkDao = new BookmarkDao_Impl(this);
        }
        return _bookmarkDao;
      }
    }
  }

  // Same lazy, locked creation as videoDataDao, for the RecentSearch DAO.
  @Override
  public RecentSearchDao recentSearchesDao() {
    if (_recentSearchDao != null) {
      return _recentSearchDao;
    } else {
      synchronized(this) {
        if(_recentSearchDao == null) {
          _recentSearchDao = new RecentSearchDao_Impl(this);
        }
        return _recentSearchDao;
      }
    }
  }
}
