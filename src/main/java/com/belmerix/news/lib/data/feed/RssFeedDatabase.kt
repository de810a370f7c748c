/*
 * Defines the Room database of feeds, feed entries and news sources at schema version 11. create
 * builds it with hand-written migrations for some version steps and relies on destructive fallback
 * for the rest. Two callbacks run on the built database: one deletes entries from blacklisted
 * sources each time it opens, and the other comes from DefaultFeeds. The volatile instance field
 * can hold one shared database, but create never assigns it.
 */
package com.belmerix.news.lib.data.feed

import app.res.DefaultFeeds
import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.res.FeedEntryDao
import app.res.NewsSourceDao
import app.res.RssFeedDao
import app.res.SourceBlacklist
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.feed.model.NewsSource
import com.belmerix.news.lib.data.feed.model.RssFeed
import timber.log.Timber

/**
 * Raising the version needs a matching migration below, or the destructive fallback wipes existing
 * data.
 */
@Database(entities = [RssFeed::class, FeedEntry::class, NewsSource::class], version = 11)
abstract class RssFeedDatabase : RoomDatabase() {

    abstract fun rssFeedDao(): RssFeedDao

    abstract fun feedEntryDao(): FeedEntryDao

    abstract fun newsSourceDao(): NewsSourceDao

    companion object {

        /**
         * Volatile makes a write from one thread visible to others, and JvmField exposes it as a
         * static field to Java.
         */
        @Volatile
        @JvmField
        var instance: RssFeedDatabase? = null

        // removes entries of blacklisted sources whenever the database is opened
        class PurgeBlacklistCallback(private val context: Context) : RoomDatabase.Callback() {
            /**
             * The LIKE pattern wraps each blacklist item in %, so it is a substring match: "news"
             * removes every entry whose source_url contains it. Each failure is logged, and the
             * loop moves on to the next item.
             */
            override fun onOpen(db: SupportSQLiteDatabase) {
                SourceBlacklist.getBlacklist(context.applicationContext).forEach {

                    try {
                        db.execSQL("DELETE FROM 'feed_entry' WHERE `source_url` LIKE ?", arrayOf("%$it%"))
                    } catch (e: Exception) {
                        Timber.e("onOpen: error purging blacklisted source, ${e.message}")
                    }
                }
            }
        }

        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Empties feed_entry but leaves its schema unchanged.
                database.delete("feed_entry", null, null)
            }
        }

        val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The feed table is rebuilt by copying, keeping only rows with removable = 1 and
                // setting their type to 2. Ids are not copied, so the rows get new ids, which is
                // why all feed entries are deleted at the end.
                database.execSQL("CREATE TABLE IF NOT EXISTS `feed_new` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `url` TEXT, `icon` TEXT, `fetch_date` INTEGER, `type` INTEGER NOT NULL)")
                database.execSQL("INSERT INTO `feed_new` (`name`, `url`, `icon`, `fetch_date`, `type`) SELECT `name`, `url`, `icon`, `fetch_date`, 2 FROM `feed` WHERE `removable` = 1")
                database.execSQL("DROP TABLE `feed`")
                database.execSQL("ALTER TABLE `feed_new` RENAME TO `feed`")
                // The unique index on name is recreated because it was dropped with the old table.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_feed_name` ON `feed` (`name`)")

                // purge existing entries
                database.delete("feed_entry", null, null)
            }
        }

        val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The DEFAULT 0 lets existing rows meet the NOT NULL constraint.
                database.execSQL("ALTER TABLE 'feed_entry' ADD 'clicked' INTEGER NOT NULL DEFAULT 0")
            }
        }

        val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The table is rebuilt to add the unique (feedId, link) index. GROUP BY keeps one
                // row for each duplicate pair, and SELECT * relies on the old column order
                // matching the new table.
                database.execSQL("CREATE TABLE IF NOT EXISTS `feed_entry_new` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `feedId` INTEGER NOT NULL, `link` TEXT, `image_link` TEXT, `author` TEXT, `source` TEXT, `source_url` TEXT, `title` TEXT, `description_raw` TEXT, `description_clean` TEXT, `fetch_date` INTEGER, `publish_date` INTEGER, `read` INTEGER NOT NULL, `seen` INTEGER NOT NULL, `clicked` INTEGER NOT NULL, `favorite` INTEGER NOT NULL)")
                database.execSQL("INSERT INTO 'feed_entry_new' SELECT * FROM 'feed_entry' GROUP BY `feedId`, `link`")
                database.execSQL("DROP TABLE `feed_entry`")
                database.execSQL("ALTER TABLE `feed_entry_new` RENAME TO `feed_entry`")
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_feed_entry_feedId_link` ON `feed_entry` (`feedId`, `link`)")
            }
        }

        val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // A nullable column, left null on existing rows.
                database.execSQL("ALTER TABLE 'feed' ADD 'widget' TEXT")
            }
        }

        val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE 'news_source' ADD 'excluded' INTEGER NOT NULL DEFAULT 0")
            }
        }

        fun create(context: Context): RssFeedDatabase {
            // Holds the application context, and allowMainThreadQueries stops Room from throwing
            // when it is queried on the UI thread, as the widget code does.
            return Room.databaseBuilder(context.applicationContext, RssFeedDatabase::class.java, "feed.db")
                    .addMigrations(MIGRATION_1_2, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_8_9, MIGRATION_9_10, MIGRATION_10_11)
                    // A stored version with no migration path (2 to 5, 7 to 8) is dropped and made anew.
                    .fallbackToDestructiveMigration()
                    .addCallback(PurgeBlacklistCallback(context))
                    .addCallback(DefaultFeeds.SeedCallback(context))
                    .allowMainThreadQueries()
                    .build()
        }
    }
}
