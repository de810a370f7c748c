/*
 * Builds and opens the SQLite store behind PodcastDatabase through Room. createOpenHelper wraps a
 * delegate that creates, drops, checks and opens three tables (followed_podcasts, news_podcasts
 * and last_podcast_episode) and hands it to the configured open-helper factory.
 * createInvalidationTracker watches the same three tables so that observers hear of writes. On
 * each open the delegate stores the database handle, starts the tracker and runs the registered
 * callbacks. clearAllTables empties the tables, and podcastDao lazily builds one shared DAO over
 * this instance.
 */
package com.garvolor.casts.mediaplayer.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.res.PodcastDao;
import app.res.PodcastDao_Impl;

public final class PodcastDatabase_Impl extends PodcastDatabase {
    /**
     * Written only under the lock in podcastDao(), and volatile so that a thread taking the
     * unlocked fast path sees a fully built DAO.
     */
    public volatile PodcastDao podcastDao;

    /**
     * Static accessor for the callbacks list mCallbacks; it can return null when no callbacks were
     * registered.
     */
    public static List getCallbacks(PodcastDatabase_Impl podcastDatabase_Impl) {
        return podcastDatabase_Impl.mCallbacks;
    }

    @Override // androidx.room.RoomDatabase
    public InvalidationTracker createInvalidationTracker() {
        // Both maps are empty, so the tracker watches only the three table names passed below and
        // has no extra mappings.
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        return new InvalidationTracker(this, hashMap, hashMap2, "followed_podcasts", "news_podcasts", "last_podcast_episode");
    }

    @Override // androidx.room.RoomDatabase
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // Schema version 7 goes to the delegate, and RoomOpenHelper compares it with the stored
        // version to choose between create, migrate and open. It also checks the identity hash
        // written in createAllTables against the first string passed after the delegate.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(7) {
            @Override
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Column types and NOT NULL flags here must match the expectations in
                // onValidateSchema exactly, or validation fails on the next open.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `followed_podcasts` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `subtitle` TEXT, `feed` TEXT NOT NULL, `icon_uri` TEXT NOT NULL, `album_art_uri` TEXT NOT NULL, `updated` TEXT, `last_seen` TEXT, `followed_date` INTEGER NOT NULL, `notif` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // Unlike in followed_podcasts, icon_uri and album_art_uri may be null here, and
                // there are no followed_date or notif columns.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `news_podcasts` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `subtitle` TEXT, `feed` TEXT NOT NULL, `icon_uri` TEXT, `album_art_uri` TEXT, `updated` TEXT, `last_seen` TEXT, PRIMARY KEY(`id`))");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `last_podcast_episode` (`id` TEXT NOT NULL, `title` TEXT, `subtitle` TEXT, `description` TEXT, `iconuri` TEXT, `album_art_uri` TEXT, `media_uri` TEXT NOT NULL, `pos` INTEGER NOT NULL, `episode_id` TEXT NOT NULL, PRIMARY KEY(`id`))");
                // Row 42 holds the identity hash, which is the same string handed to
                // RoomOpenHelper below. INSERT OR REPLACE keeps a single row if creation runs
                // again.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6a9a6e80fe5d388d8d92b40bb9a2393f')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `followed_podcasts`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `news_podcasts`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `last_podcast_episode`");
                // Each registered callback is only checked here: a null entry throws
                // NullPointerException, and no callback method is called.
                List list = PodcastDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        if (((RoomDatabase.Callback) PodcastDatabase_Impl.this.mCallbacks.get(i)) == null) {
                            throw null;
                        }
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // As in dropAllTables, a null entry throws NullPointerException, and the non-null
                // entries are not invoked.
                if (PodcastDatabase_Impl.getCallbacks(PodcastDatabase_Impl.this) != null) {
                    int size = PodcastDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        if (((RoomDatabase.Callback) PodcastDatabase_Impl.this.mCallbacks.get(i)) == null) {
                            throw null;
                        }
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The handle is stored before internalInitInvalidationTracker() and the callbacks run, so both see an open
                // database.
                PodcastDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
                PodcastDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                List list = PodcastDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    // Callbacks receive the open handle in list order, so a null entry throws
                    // NullPointerException before the later ones run.
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) PodcastDatabase_Impl.this.mCallbacks.get(i)).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Removes any full-text-search sync triggers before migrations run, and
                // onPostMigrate adds nothing back.
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                HashMap hashMap = new HashMap(10);
                // The Column arguments are name, type, not-null flag and primary-key position. id
                // has position 1, making it the only key column, and 0 marks every other column as
                // outside the key.
                hashMap.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                hashMap.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                hashMap.put("subtitle", new TableInfo.Column("subtitle", "TEXT", false, 0, null, 1));
                hashMap.put("feed", new TableInfo.Column("feed", "TEXT", true, 0, null, 1));
                hashMap.put("icon_uri", new TableInfo.Column("icon_uri", "TEXT", true, 0, null, 1));
                hashMap.put("album_art_uri", new TableInfo.Column("album_art_uri", "TEXT", true, 0, null, 1));
                hashMap.put("updated", new TableInfo.Column("updated", "TEXT", false, 0, null, 1));
                hashMap.put("last_seen", new TableInfo.Column("last_seen", "TEXT", false, 0, null, 1));
                hashMap.put("followed_date", new TableInfo.Column("followed_date", "INTEGER", true, 0, null, 1));
                hashMap.put("notif", new TableInfo.Column("notif", "INTEGER", true, 0, null, 1));
                // These are empty foreign-key and index sets, because the expected table declares
                // neither and TableInfo equality compares them too.
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(0);
                TableInfo tableInfo = new TableInfo("followed_podcasts", hashMap, hashSet, hashSet2);
                TableInfo found = TableInfo.read(supportSQLiteDatabase, "followed_podcasts");
                // The first table that differs from its live counterpart ends validation with a
                // message naming the table and its entity class, so later tables are not checked.
                if (!tableInfo.equals(found)) {
                    return new RoomOpenHelper.ValidationResult(false, "followed_podcasts(com.garvolor.casts.mediaplayer.database.FollowedPodcast).\n Expected:\n" + tableInfo + "\n Found:\n" + found);
                }
                HashMap hashMap2 = new HashMap(8);
                hashMap2.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                hashMap2.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                hashMap2.put("subtitle", new TableInfo.Column("subtitle", "TEXT", false, 0, null, 1));
                hashMap2.put("feed", new TableInfo.Column("feed", "TEXT", true, 0, null, 1));
                hashMap2.put("icon_uri", new TableInfo.Column("icon_uri", "TEXT", false, 0, null, 1));
                hashMap2.put("album_art_uri", new TableInfo.Column("album_art_uri", "TEXT", false, 0, null, 1));
                hashMap2.put("updated", new TableInfo.Column("updated", "TEXT", false, 0, null, 1));
                hashMap2.put("last_seen", new TableInfo.Column("last_seen", "TEXT", false, 0, null, 1));
                HashSet hashSet3 = new HashSet(0);
                HashSet hashSet4 = new HashSet(0);
                TableInfo tableInfo2 = new TableInfo("news_podcasts", hashMap2, hashSet3, hashSet4);
                TableInfo found2 = TableInfo.read(supportSQLiteDatabase, "news_podcasts");
                if (!tableInfo2.equals(found2)) {
                    return new RoomOpenHelper.ValidationResult(false, "news_podcasts(com.garvolor.casts.mediaplayer.database.NewsPodcast).\n Expected:\n" + tableInfo2 + "\n Found:\n" + found2);
                }
                HashMap hashMap3 = new HashMap(9);
                hashMap3.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                hashMap3.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                hashMap3.put("subtitle", new TableInfo.Column("subtitle", "TEXT", false, 0, null, 1));
                hashMap3.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
                hashMap3.put("iconuri", new TableInfo.Column("iconuri", "TEXT", false, 0, null, 1));
                hashMap3.put("album_art_uri", new TableInfo.Column("album_art_uri", "TEXT", false, 0, null, 1));
                hashMap3.put("media_uri", new TableInfo.Column("media_uri", "TEXT", true, 0, null, 1));
                hashMap3.put("pos", new TableInfo.Column("pos", "INTEGER", true, 0, null, 1));
                hashMap3.put("episode_id", new TableInfo.Column("episode_id", "TEXT", true, 0, null, 1));
                HashSet hashSet5 = new HashSet(0);
                HashSet hashSet6 = new HashSet(0);
                TableInfo tableInfo3 = new TableInfo("last_podcast_episode", hashMap3, hashSet5, hashSet6);
                TableInfo found3 = TableInfo.read(supportSQLiteDatabase, "last_podcast_episode");
                // Reached only when the first two tables matched, so true here means all three
                // tables do.
                if (tableInfo3.equals(found3)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "last_podcast_episode(com.garvolor.casts.mediaplayer.database.LastPlayedEpisode).\n Expected:\n" + tableInfo3 + "\n Found:\n" + found3);
            }
        }, "6a9a6e80fe5d388d8d92b40bb9a2393f", "08f40bbdcaf6f7129690be4545e24d90");
        // A context is required to build the helper configuration; without one, creation stops
        // with IllegalArgumentException before the factory is called.
        Context context = databaseConfiguration.context;
        String str = databaseConfiguration.name;
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        SupportSQLiteOpenHelper.Configuration configuration = new SupportSQLiteOpenHelper.Configuration(context, str, roomOpenHelper, false, false);
        // The configured factory builds the actual SQLite helper, with roomOpenHelper as its
        // callback for create, upgrade and open events.
        return databaseConfiguration.sqliteOpenHelperFactory.create(configuration);
    }

    @Override // androidx.room.RoomDatabase
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // The empty list records that PodcastDao needs no type converters.
        hashMap.put(PodcastDao.class, Collections.emptyList());
        return hashMap;
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless main-thread queries are allowed, since the
        // deletes and VACUUM block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The three deletes commit together or not at all, and endTransaction in finally rolls
            // back if any execSQL throws.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `followed_podcasts`");
            _db.execSQL("DELETE FROM `news_podcasts`");
            _db.execSQL("DELETE FROM `last_podcast_episode`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Checkpoints the write-ahead log fully after the deletes. The cursor is closed at
            // once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is still open, for example when this call is nested in another transaction.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public PodcastDao podcastDao() {
        // This fast path skips locking once the DAO exists. The second null check under the lock
        // stops two threads from each building a DAO.
        if (podcastDao != null) {
            return podcastDao;
        }
        synchronized (this) {
            if (podcastDao == null) {
                podcastDao = new PodcastDao_Impl(this);
            }
            return podcastDao;
        }
    }
}
