/*
 * Room database over videos, loops, bookmarks, bookmark entries and recent searches, exposing one
 * DAO for each. getInstance builds a single shared instance on first use. Opening a file at an
 * older version runs the migrations in order: 1 to 2 creates the bookmarks table, and 2 to 3
 * rebuilds that table.
 */
package co.obdato.zoomplayerkotlin.models

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [VideoData::class, VideoLoop::class, VideoBookmark::class, Bookmark::class, RecentSearch::class],
    version = 3
)
abstract class ZoomPlayerDatabase : RoomDatabase() {

    abstract fun videoDataDao(): VideoDataDao
    abstract fun videoLoopDao(): VideoLoopDao
    abstract fun videoBookmarkDao(): VideoBookmarkDao
    abstract fun bookmarksDao(): BookmarkDao
    abstract fun recentSearchesDao(): RecentSearchDao

    companion object {

        @Volatile
        private var instance: ZoomPlayerDatabase? = null
        private const val DB_NAME = "zoomplayer.db"

        fun getInstance(context: Context): ZoomPlayerDatabase {
            // The unlocked check skips locking once the database exists. The second check inside
            // the lock keeps two threads that both saw null from building two databases.
            if (instance == null) {
                synchronized(ZoomPlayerDatabase::class.java) {
                    if (instance == null) instance = Room.databaseBuilder(
                        context,
                        ZoomPlayerDatabase::class.java,
                        DB_NAME
                    ).addMigrations(
                        MIGRATION_1_2,
                        MIGRATION_2_3
                    ).build()
                }
            }
            return instance!!
        }

        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The columns must match what Room expects for the bookmark entity at version 2,
                // or Room's schema check fails when the database opens.
                database.execSQL("CREATE TABLE IF NOT EXISTS `bookmarks_table`\n    " +
                        "(`milliseconds` INTEGER NOT NULL, `assetPath` TEXT NOT NULL,\n" +
                        "    `title` TEXT NOT NULL, `thumbnailPath` TEXT, `color` INTEGER,\n" +
                        "    PRIMARY KEY(`milliseconds`))")
            }
        }

        // Rebuilds the bookmarks table with an `id` primary key in place of `milliseconds`
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `temp_bookmarks`\n" +
                        "(`id` INTEGER NOT NULL, \n" +
                        "`milliseconds` INTEGER NOT NULL, \n" +
                        "`assetPath` TEXT NOT NULL,\n" +
                        "    `title` TEXT NOT NULL, \n" +
                        "    `thumbnailPath` TEXT, \n" +
                        "    `color` INTEGER,\n" +
                        "    PRIMARY KEY(`id`))")
                // id is left out so SQLite assigns one to each copied bookmark, because an INTEGER
                // PRIMARY KEY column aliases rowid.
                database.execSQL("INSERT INTO temp_bookmarks (milliseconds, assetPath, title, thumbnailPath, color)\n" +
                        "SELECT milliseconds, assetPath, title, thumbnailPath, color FROM bookmarks_table")
                // SQLite cannot change a primary key in place, so the copy replaces the old table
                // and takes the name the entity expects.
                database.execSQL("DROP TABLE bookmarks_table")
                database.execSQL("ALTER TABLE temp_bookmarks RENAME TO bookmarks_table")
            }
        }
    }
}
