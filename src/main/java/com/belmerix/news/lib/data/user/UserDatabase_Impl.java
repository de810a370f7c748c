/*
 * Builds the Room open helper for an SQLite store of articles and notifications, and hands out one
 * DAO for each table. createOpenHelper wraps a delegate whose callbacks Room drives:
 * createAllTables on a fresh file, onValidateSchema to compare the live tables with the expected
 * ones, and onOpen to record the database and start the invalidation tracker before user callbacks
 * run. clearAllTables empties both tables in one transaction and then compacts the file. The DAO
 * getters create their instances on first call and keep them in volatile fields shared across
 * threads.
 */
package com.belmerix.news.lib.data.user;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.res.ArticleDao;
import app.res.ArticleDao_Impl;
import app.res.NewsNotificationDao;
import app.res.NewsNotificationDao_Impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database with two tables, article and notification. The CREATE TABLE statements in
 * createAllTables, the expected shapes in onValidateSchema and the table list in
 * createInvalidationTracker must stay in step.
 */
public final class UserDatabase_Impl extends UserDatabase {
    /**
     * Created on the first articleDao call and reused afterwards; volatile so a thread reading it
     * outside the lock sees a fully built DAO.
     */
    public volatile ArticleDao _articleDao;

    /**
     * Same lazy, single-instance pattern as _articleDao, filled by newsNotificationDao.
     */
    public volatile NewsNotificationDao _notificationDao;

    /**
     * Builds the delegate first, then checks the context and asks the configured factory for a
     * helper over that delegate.
     */
    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 6. The two strings passed after the delegate are the identity hash and
        // the legacy hash Room checks on open; both must change whenever a table, column or index
        // defined here changes.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // id is AUTOINCREMENT, so SQLite does not reuse the id of a deleted row; history
                // and favorite are NOT NULL integers, and every other column may hold null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `article` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `link` TEXT, `image_link` TEXT, `author` TEXT, `source` TEXT, `source_url` TEXT, `title` TEXT, `publish_date` INTEGER, `seen_date` INTEGER, `history` INTEGER NOT NULL, `favorite` INTEGER NOT NULL)");
                // The unique key spans all three columns, so one link may appear in several rows
                // as long as each has a different (history, favorite) pair, e.g. link L once with
                // history 1, favorite 0 and once with history 0, favorite 1. Since link is
                // nullable and SQLite treats nulls as distinct in a unique index, rows with a null
                // link never conflict.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_article_link_history_favorite` ON `article` (`link`, `history`, `favorite`)");
                // type is the only NOT NULL text column; notification_id, clicked and dismissed
                // are NOT NULL integers.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `notification` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `notification_id` INTEGER NOT NULL, `type` TEXT NOT NULL, `channel_id` TEXT, `channel_name` TEXT, `title` TEXT, `link` TEXT, `image_url` TEXT, `source` TEXT, `source_url` TEXT, `posted_at` INTEGER, `clicked` INTEGER NOT NULL, `dismissed` INTEGER NOT NULL)");
                // At most one row per (type, link) pair; the same link may repeat under different
                // types, and a null link never collides.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_notification_type_link` ON `notification` (`type`, `link`)");
                // Room's bookkeeping table; the next statement keeps a single row under id 42, and
                // INSERT OR REPLACE overwrites it if this runs again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash equals the first hash passed to the RoomOpenHelper constructor below. Change both
                // together with the schema.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0391528dcfa43d3d6a02e9b388c83aad')");
            }

            // Leaves room_master_table in place; the callback loop below invokes no callback
            // method.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `article`");
                _db.execSQL("DROP TABLE IF EXISTS `notification`");
                final List<? extends RoomDatabase.Callback> _callbacks = UserDatabase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    // Only null callbacks are rejected here.
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        if (_callbacks.get(_i) == null) {
                            throw new NullPointerException();
                        }
                    }
                }
            }

            // Called for a newly created database; it invokes no callback method, so registered
            // callbacks get no creation event from here.
            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                final List<? extends RoomDatabase.Callback> _callbacks = UserDatabase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    // Only null callbacks are rejected here.
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        if (_callbacks.get(_i) == null) {
                            throw new NullPointerException();
                        }
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored before internalInitInvalidationTracker runs and before any callback sees it.
                UserDatabase_Impl.this.mDatabase = _db;
                UserDatabase_Impl.this.internalInitInvalidationTracker(_db);
                final List<? extends RoomDatabase.Callback> _callbacks = UserDatabase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    // dropAllTables and onCreate check for null entries, but this loop does not. A null entry fails
                    // here with NullPointerException.
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        _callbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Room calls this before running migrations, clearing any FTS sync triggers first; the
            // schema above declares no FTS tables.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Left empty: no work follows a migration.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Compares each table as read from the file with the expected TableInfo and stops at
            // the first mismatch, returning a failed result whose message shows both; a valid
            // result comes back only when both tables match.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The boolean is true exactly for the NOT NULL columns, and the fourth argument is
                // 1 only for id, the primary key. Keep every entry matching the CREATE TABLE in createAllTables,
                // or validation fails.
                final HashMap<String, TableInfo.Column> _columnsArticle = new HashMap<String, TableInfo.Column>(11);
                _columnsArticle.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsArticle.put("link", new TableInfo.Column("link", "TEXT", false, 0, null, 1));
                _columnsArticle.put("image_link", new TableInfo.Column("image_link", "TEXT", false, 0, null, 1));
                _columnsArticle.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, 1));
                _columnsArticle.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, 1));
                _columnsArticle.put("source_url", new TableInfo.Column("source_url", "TEXT", false, 0, null, 1));
                _columnsArticle.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                _columnsArticle.put("publish_date", new TableInfo.Column("publish_date", "INTEGER", false, 0, null, 1));
                _columnsArticle.put("seen_date", new TableInfo.Column("seen_date", "INTEGER", false, 0, null, 1));
                _columnsArticle.put("history", new TableInfo.Column("history", "INTEGER", true, 0, null, 1));
                _columnsArticle.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysArticle = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesArticle = new HashSet<TableInfo.Index>(1);
                _indicesArticle.add(new TableInfo.Index("index_article_link_history_favorite", true, Arrays.asList("link", "history", "favorite")));
                final TableInfo _infoArticle = new TableInfo("article", _columnsArticle, _foreignKeysArticle, _indicesArticle);
                final TableInfo _existingArticle = TableInfo.read(_db, "article");
                // The comparison covers columns and foreign keys, so a changed type or nullability
                // in any single column is enough to fail.
                if (!_infoArticle.equals(_existingArticle)) {
                    return new RoomOpenHelper.ValidationResult(false, "article(com.belmerix.news.lib.data.user.model.ArticleEntry).\n"
                            + " Expected:\n" + _infoArticle + "\n"
                            + " Found:\n" + _existingArticle);
                }
                // The notification table is checked only once article has passed, so a failure
                // report names at most one table.
                final HashMap<String, TableInfo.Column> _columnsNotification = new HashMap<String, TableInfo.Column>(13);
                _columnsNotification.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsNotification.put("notification_id", new TableInfo.Column("notification_id", "INTEGER", true, 0, null, 1));
                _columnsNotification.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                _columnsNotification.put("channel_id", new TableInfo.Column("channel_id", "TEXT", false, 0, null, 1));
                _columnsNotification.put("channel_name", new TableInfo.Column("channel_name", "TEXT", false, 0, null, 1));
                _columnsNotification.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                _columnsNotification.put("link", new TableInfo.Column("link", "TEXT", false, 0, null, 1));
                _columnsNotification.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, 1));
                _columnsNotification.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, 1));
                _columnsNotification.put("source_url", new TableInfo.Column("source_url", "TEXT", false, 0, null, 1));
                _columnsNotification.put("posted_at", new TableInfo.Column("posted_at", "INTEGER", false, 0, null, 1));
                _columnsNotification.put("clicked", new TableInfo.Column("clicked", "INTEGER", true, 0, null, 1));
                _columnsNotification.put("dismissed", new TableInfo.Column("dismissed", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysNotification = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesNotification = new HashSet<TableInfo.Index>(1);
                _indicesNotification.add(new TableInfo.Index("index_notification_type_link", true, Arrays.asList("type", "link")));
                final TableInfo _infoNotification = new TableInfo("notification", _columnsNotification, _foreignKeysNotification, _indicesNotification);
                final TableInfo _existingNotification = TableInfo.read(_db, "notification");
                if (!_infoNotification.equals(_existingNotification)) {
                    return new RoomOpenHelper.ValidationResult(false, "notification(com.belmerix.news.lib.data.user.model.NewsNotification).\n"
                            + " Expected:\n" + _infoNotification + "\n"
                            + " Found:\n" + _existingNotification);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "0391528dcfa43d3d6a02e9b388c83aad", "63a97eac3e7c181f9bc1b5748e0009c1");
        // A null name is passed through unchanged; SupportSQLiteOpenHelper treats that as an
        // in-memory database.
        final Context _context = configuration.context;
        final String _name = configuration.name;
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(_context, _name, _openCallback, false, false);
        // The factory from the configuration decides the concrete helper; this class only supplies
        // the callback and the settings.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /**
     * The tracker watches the same two tables as createAllTables; the empty maps mean there are no
     * FTS shadow tables and no views to map to base tables.
     */
    @Override
    public InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // This lists every table created in createAllTables, and a new table belongs here as well.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "article","notification");
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Both DAOs map to empty lists, so Room needs no type converter instances for either.
        final HashMap<Class<?>, List<Class<?>>> _dependenciesMap = new HashMap<Class<?>, List<Class<?>>>();
        _dependenciesMap.put(ArticleDao.class, Collections.emptyList());
        _dependenciesMap.put(NewsNotificationDao.class, Collections.emptyList());
        return _dependenciesMap;
    }

    /**
     * Empties both tables in a single transaction, so a failure in the second DELETE rolls back
     * the first as well, then reclaims disk space.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `article`");
            _db.execSQL("DELETE FROM `notification`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even if a DELETE threw; when setTransactionSuccessful was not reached, both
            // deletes are rolled back.
            super.endTransaction();
            // A full WAL checkpoint moves logged changes into the main file before the VACUUM; the
            // cursor is closed at once because only the side effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped when this call sits
            // within an outer transaction that is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Double-checked locking: the unsynchronized read serves the common case, and the second null
     * check inside the lock keeps two racing threads from each building a DAO.
     */
    @Override
    public ArticleDao articleDao() {
        if (_articleDao != null) {
            return _articleDao;
        }
        synchronized (this) {
            if (_articleDao == null) {
                _articleDao = new ArticleDao_Impl(this);
            }
            return _articleDao;
        }
    }

    /**
     * Same pattern as articleDao over _notificationDao; both getters lock on the database instance
     * itself.
     */
    @Override
    public NewsNotificationDao newsNotificationDao() {
        if (_notificationDao != null) {
            return _notificationDao;
        }
        synchronized (this) {
            if (_notificationDao == null) {
                _notificationDao = new NewsNotificationDao_Impl(this);
            }
            return _notificationDao;
        }
    }
}
