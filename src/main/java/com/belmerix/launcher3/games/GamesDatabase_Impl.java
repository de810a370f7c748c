/*
 * Builds and opens the SQLite store behind the games table through Room's open helper at schema
 * version 3. The delegate creates the table and its identity record on a first open, drops the
 * table on a destructive migration, and on each open stores the handle and sets up the
 * invalidation tracker before the registered callbacks run. Validation compares the live table
 * with the expected columns and reports both on a mismatch. gamesDao lazily builds one DAO that
 * all callers share, and clearAllTables empties the table off the main thread.
 */
package com.belmerix.launcher3.games;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.res.GamesDao;
import app.res.GamesDao_Impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database with one table, games. The defaults of last_opened and ranking are the ones that
 * the migrations give, so a migrated table validates like a new one.
 */
public final class GamesDatabase_Impl extends GamesDatabase {
    /**
     * Volatile so that the unlocked first check in gamesDao sees a DAO that another thread has
     * fully built and published.
     */
    public volatile GamesDao gamesDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Room compares version 3 with the file's stored version to choose migrations; the two
        // hashes passed at the end are checked against the identity row that createAllTables
        // writes.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // last_opened and ranking are NOT NULL with defaults 0 and 0.0, and
                // onValidateSchema expects exactly these defaults, so changing one side without
                // the other fails every open.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `games` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `url` TEXT, `categories` TEXT, `last_opened` INTEGER NOT NULL DEFAULT 0, `ranking` REAL NOT NULL DEFAULT 0.0)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ae9c08f0e81e77c9f205a0e5658dba0c')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only games is dropped; the callbacks are then told of the destructive migration
                // so they can react to the lost data.
                _db.execSQL("DROP TABLE IF EXISTS `games`");
                final List<? extends RoomDatabase.Callback> _callbacks = GamesDatabase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                final List<? extends RoomDatabase.Callback> _callbacks = GamesDatabase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The handle is stored and the tracker initialised before any callback's onOpen
                // runs.
                GamesDatabase_Impl.this.mDatabase = _db;
                GamesDatabase_Impl.this.internalInitInvalidationTracker(_db);
                final List<? extends RoomDatabase.Callback> _callbacks = GamesDatabase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Room removes any FTS sync triggers before migrating; the games table has no FTS
                // table, so nothing is dropped here.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Each column gives its name, type affinity, not-null flag, primary-key position
                // (1 for id, 0 for the rest) and default, and all of these must match the live
                // table.
                final HashMap<String, TableInfo.Column> _columnsGames = new HashMap<String, TableInfo.Column>(6);
                _columnsGames.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsGames.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsGames.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
                _columnsGames.put("categories", new TableInfo.Column("categories", "TEXT", false, 0, null, 1));
                _columnsGames.put("last_opened", new TableInfo.Column("last_opened", "INTEGER", true, 0, "0", 1));
                _columnsGames.put("ranking", new TableInfo.Column("ranking", "REAL", true, 0, "0.0", 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysGames = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesGames = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoGames = new TableInfo("games", _columnsGames, _foreignKeysGames, _indicesGames);
                final TableInfo _existingGames = TableInfo.read(_db, "games");
                // A table read from disk that differs in any column, foreign key or index makes
                // Room fail the open with this message showing the expected and found tables.
                if (!_infoGames.equals(_existingGames)) {
                    return new RoomOpenHelper.ValidationResult(false, "games(com.belmerix.launcher3.games.Game).\n"
                            + " Expected:\n" + _infoGames + "\n"
                            + " Found:\n" + _existingGames);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "ae9c08f0e81e77c9f205a0e5658dba0c", "1717a41d916ccc3f4d9ffa68dc5c9cca");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(configuration.context, configuration.name, _openCallback, false, false);
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only games is tracked, with no shadow tables or views, so observers of games hear about
        // each write to it.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "games");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, since the delete, checkpoint and VACUUM all
        // block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `games`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint after the transaction writes the deletions into the main file;
            // VACUUM then shrinks it, but only when no outer transaction is open, because VACUUM
            // cannot run inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _dependenciesMap = new HashMap<Class<?>, List<Class<?>>>();
        // GamesDao needs no type converters.
        _dependenciesMap.put(GamesDao.class, Collections.emptyList());
        return _dependenciesMap;
    }

    @Override
    public GamesDao gamesDao() {
        if (gamesDao != null) {
            return gamesDao;
        }
        // The second null check inside the lock keeps two threads that both passed the first check
        // from building two DAOs.
        synchronized (this) {
            if (gamesDao == null) {
                gamesDao = new GamesDao_Impl(this);
            }
            return gamesDao;
        }
    }
}
