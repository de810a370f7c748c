/*
 * Opens the feed database through Room at schema version 11: it creates the tables on first
 * creation, checks their shape after migrations, and records the open database for the
 * invalidation tracker. createOpenHelper wires a RoomOpenHelper delegate into the configured
 * SQLite helper factory. createInvalidationTracker lists the tables whose writes notify observers.
 * The three DAO accessors each build their DAO on first call under the instance lock.
 * clearAllTables empties every table in one transaction and must be called off the main thread.
 */
package com.belmerix.news.lib.data.feed;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.res.FeedEntryDao;
import app.res.FeedEntryDaoImpl;
import app.res.NewsSourceDao;
import app.res.NewsSourceDao_Impl;
import app.res.RssFeedDao;
import app.res.RssFeedDao_Impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database with three tables, feed, feed_entry and news_source. The CREATE TABLE statements
 * in createAllTables, the expected shapes in onValidateSchema and the table list in
 * createInvalidationTracker must stay in step.
 */
public final class RssFeedDatabase_Impl extends RssFeedDatabase {
    /**
     * volatile so that the unlocked read in rssFeedDao() sees a fully built DAO. It stays null
     * until the first call.
     */
    public volatile RssFeedDao rssFeedDao;

    /**
     * Filled lazily by feedEntryDao() under the same pattern as rssFeedDao.
     */
    public volatile FeedEntryDao feedEntryDao;

    /**
     * Filled lazily by newsSourceDao() under the same pattern as rssFeedDao.
     */
    public volatile NewsSourceDao newsSourceDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 11 is the schema version, which Room compares with the version on disk to choose between
        // create, migrate or open. The first string after the delegate is the identity hash that
        // createAllTables also stores in room_master_table.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(11) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The unique index on name rejects a second feed called, say, "World". Several
                // feeds with a null name can still coexist, because SQLite treats NULLs as
                // distinct in a unique index.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `feed` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `url` TEXT, `icon` TEXT, `fetch_date` INTEGER, `type` INTEGER NOT NULL, `widget` TEXT, `status` INTEGER NOT NULL)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_feed_name` ON `feed` (`name`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `feed_entry` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `feedId` INTEGER NOT NULL, `link` TEXT, `image_link` TEXT, `author` TEXT, `source` TEXT, `source_url` TEXT, `title` TEXT, `description_raw` TEXT, `description_clean` TEXT, `fetch_date` INTEGER, `publish_date` INTEGER, `read` INTEGER NOT NULL, `seen` INTEGER NOT NULL, `clicked` INTEGER NOT NULL, `favorite` INTEGER NOT NULL)");
                // The same link may appear under two feeds but only once within one feedId. Rows
                // with a null link do not conflict with each other.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_feed_entry_feedId_link` ON `feed_entry` (`feedId`, `link`)");
                // news_source has no numeric id; its non-null name is the primary key, so each
                // source name appears at most once.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `news_source` (`name` TEXT NOT NULL, `url` TEXT, `blocked` INTEGER NOT NULL, `excluded` INTEGER NOT NULL, PRIMARY KEY(`name`))");
                // Row 42 of room_master_table holds the identity hash. Room compares it with the
                // hash given to RoomOpenHelper when opening, and opening fails if the two differ
                // without a version change.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c4220c08d86423aaff6c24f48acd1b5b')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Room calls this for a destructive migration, then runs createAllTables. Data in
                // all three tables is lost, and the callbacks are told through
                // onDestructiveMigration.
                _db.execSQL("DROP TABLE IF EXISTS `feed`");
                _db.execSQL("DROP TABLE IF EXISTS `feed_entry`");
                _db.execSQL("DROP TABLE IF EXISTS `news_source`");
                final List<? extends RoomDatabase.Callback> _callbacks = RssFeedDatabase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // Runs after createAllTables, so the callbacks see the empty tables in place.
                final List<? extends RoomDatabase.Callback> _callbacks = RssFeedDatabase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is recorded and the tracker is set up before the callbacks run, so
                // a callback's onOpen can already use this database and have its writes observed.
                RssFeedDatabase_Impl.this.mDatabase = _db;
                RssFeedDatabase_Impl.this.internalInitInvalidationTracker(_db);
                final List<? extends RoomDatabase.Callback> _callbacks = RssFeedDatabase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Runs before any migration steps, so triggers of the kind DBUtil removes are not
                // fired while tables are altered.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The capacity of 8 matches the feed columns. Each Column records the type, the
                // not-null flag and the primary-key position, here 1 for id. These must agree with
                // the CREATE TABLE text: making name NOT NULL in the DDL alone would make this
                // check fail after a migration.
                final HashMap<String, TableInfo.Column> _columnsFeed = new HashMap<String, TableInfo.Column>(8);
                _columnsFeed.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsFeed.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsFeed.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
                _columnsFeed.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, 1));
                _columnsFeed.put("fetch_date", new TableInfo.Column("fetch_date", "INTEGER", false, 0, null, 1));
                _columnsFeed.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                _columnsFeed.put("widget", new TableInfo.Column("widget", "TEXT", false, 0, null, 1));
                _columnsFeed.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFeed = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFeed = new HashSet<TableInfo.Index>(1);
                _indicesFeed.add(new TableInfo.Index("index_feed_name", true, Arrays.asList("name")));
                final TableInfo _infoFeed = new TableInfo("feed", _columnsFeed, _foreignKeysFeed, _indicesFeed);
                // TableInfo.read reads the table as it exists on disk, and equals compares
                // columns, foreign keys and indices. The first table that differs returns failure
                // with both shapes, and the tables after it are not checked.
                final TableInfo _existingFeed = TableInfo.read(_db, "feed");
                if (!_infoFeed.equals(_existingFeed)) {
                    return new RoomOpenHelper.ValidationResult(false, "feed(com.belmerix.news.lib.data.feed.model.RssFeed).\n"
                            + " Expected:\n" + _infoFeed + "\n"
                            + " Found:\n" + _existingFeed);
                }
                // The capacity of 16 matches the 16 feed_entry columns. As for feed, only id
                // carries a primary-key position.
                final HashMap<String, TableInfo.Column> _columnsFeedEntry = new HashMap<String, TableInfo.Column>(16);
                _columnsFeedEntry.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsFeedEntry.put("feedId", new TableInfo.Column("feedId", "INTEGER", true, 0, null, 1));
                _columnsFeedEntry.put("link", new TableInfo.Column("link", "TEXT", false, 0, null, 1));
                _columnsFeedEntry.put("image_link", new TableInfo.Column("image_link", "TEXT", false, 0, null, 1));
                _columnsFeedEntry.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, 1));
                _columnsFeedEntry.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, 1));
                _columnsFeedEntry.put("source_url", new TableInfo.Column("source_url", "TEXT", false, 0, null, 1));
                _columnsFeedEntry.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                _columnsFeedEntry.put("description_raw", new TableInfo.Column("description_raw", "TEXT", false, 0, null, 1));
                _columnsFeedEntry.put("description_clean", new TableInfo.Column("description_clean", "TEXT", false, 0, null, 1));
                _columnsFeedEntry.put("fetch_date", new TableInfo.Column("fetch_date", "INTEGER", false, 0, null, 1));
                _columnsFeedEntry.put("publish_date", new TableInfo.Column("publish_date", "INTEGER", false, 0, null, 1));
                _columnsFeedEntry.put("read", new TableInfo.Column("read", "INTEGER", true, 0, null, 1));
                _columnsFeedEntry.put("seen", new TableInfo.Column("seen", "INTEGER", true, 0, null, 1));
                _columnsFeedEntry.put("clicked", new TableInfo.Column("clicked", "INTEGER", true, 0, null, 1));
                _columnsFeedEntry.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFeedEntry = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFeedEntry = new HashSet<TableInfo.Index>(1);
                _indicesFeedEntry.add(new TableInfo.Index("index_feed_entry_feedId_link", true, Arrays.asList("feedId", "link")));
                final TableInfo _infoFeedEntry = new TableInfo("feed_entry", _columnsFeedEntry, _foreignKeysFeedEntry, _indicesFeedEntry);
                final TableInfo _existingFeedEntry = TableInfo.read(_db, "feed_entry");
                if (!_infoFeedEntry.equals(_existingFeedEntry)) {
                    return new RoomOpenHelper.ValidationResult(false, "feed_entry(com.belmerix.news.lib.data.feed.model.FeedEntry).\n"
                            + " Expected:\n" + _infoFeedEntry + "\n"
                            + " Found:\n" + _existingFeedEntry);
                }
                // name is the only primary-key column, at position 1, and no extra index is
                // expected for this table.
                final HashMap<String, TableInfo.Column> _columnsNewsSource = new HashMap<String, TableInfo.Column>(4);
                _columnsNewsSource.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, 1));
                _columnsNewsSource.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
                _columnsNewsSource.put("blocked", new TableInfo.Column("blocked", "INTEGER", true, 0, null, 1));
                _columnsNewsSource.put("excluded", new TableInfo.Column("excluded", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysNewsSource = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesNewsSource = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoNewsSource = new TableInfo("news_source", _columnsNewsSource, _foreignKeysNewsSource, _indicesNewsSource);
                final TableInfo _existingNewsSource = TableInfo.read(_db, "news_source");
                if (!_infoNewsSource.equals(_existingNewsSource)) {
                    return new RoomOpenHelper.ValidationResult(false, "news_source(com.belmerix.news.lib.data.feed.model.NewsSource).\n"
                            + " Expected:\n" + _infoNewsSource + "\n"
                            + " Found:\n" + _existingNewsSource);
                }
                // Reached only when all three tables match their expected shapes.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "c4220c08d86423aaff6c24f48acd1b5b", "08234b979ec1ae3470eac4dfd422ea01");
        final Context _context = configuration.context;
        final String _name = configuration.name;
        // The context, the database name and the delegate's callback go into the helper built by
        // the factory from the configuration, so the SQLite implementation is whichever one the
        // database builder chose.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(_context, _name, _openCallback, false, false);
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so both maps are empty and only the three
        // base tables are tracked.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "feed", "feed_entry", "news_source");
    }

    @Override
    public void clearAllTables() {
        // Room rejects this call on the main thread unless the builder allowed main-thread
        // queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All three DELETEs run in one transaction, so a failure leaves every table as it was.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `feed`");
            _db.execSQL("DELETE FROM `feed_entry`");
            _db.execSQL("DELETE FROM `news_source`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint moves the changes into the main
            // file. VACUUM runs only when no enclosing transaction is still open, because SQLite
            // cannot vacuum inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // None of the DAOs needs a type converter, so each maps to an empty list.
        final HashMap<Class<?>, List<Class<?>>> _dependenciesMap = new HashMap<Class<?>, List<Class<?>>>();
        _dependenciesMap.put(RssFeedDao.class, Collections.emptyList());
        _dependenciesMap.put(FeedEntryDao.class, Collections.emptyList());
        _dependenciesMap.put(NewsSourceDao.class, Collections.emptyList());
        return _dependenciesMap;
    }

    @Override
    public RssFeedDao rssFeedDao() {
        // Double-checked locking: the fast path skips the lock once the DAO exists, and the check
        // inside synchronized keeps two threads racing on the first call from both building one.
        if (rssFeedDao != null) {
            return rssFeedDao;
        }
        synchronized (this) {
            if (rssFeedDao == null) {
                rssFeedDao = new RssFeedDao_Impl(this);
            }
            return rssFeedDao;
        }
    }

    @Override
    public FeedEntryDao feedEntryDao() {
        // Same lazy, locked creation as rssFeedDao().
        if (feedEntryDao != null) {
            return feedEntryDao;
        }
        synchronized (this) {
            if (feedEntryDao == null) {
                feedEntryDao = new FeedEntryDaoImpl(this);
            }
            return feedEntryDao;
        }
    }

    @Override
    public NewsSourceDao newsSourceDao() {
        // Same lazy, locked creation as rssFeedDao().
        if (newsSourceDao != null) {
            return newsSourceDao;
        }
        synchronized (this) {
            if (newsSourceDao == null) {
                newsSourceDao = new NewsSourceDao_Impl(this);
            }
            return newsSourceDao;
        }
    }
}
