package com.belmerix.news.lib.data.user;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.room.RoomDatabase;

import app.res.ArticleDao;
import app.res.NotificationHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.res.b70;
import app.res.d70;
import app.res.n70;
import app.res.t70;
import app.res.u60;
import app.res.u70;

/**
 * Room database with two tables, article and notification. The CREATE TABLE statements in a, the
 * expected shapes in g and the table list in e must stay in step.
 */
public final class UserDatabase_Impl extends UserDatabase {
    public volatile ArticleDao _articleDao;

    public volatile NotificationHandler _notificationDao;

    @Override
    public u70 f(u60 configuration) {
        final d70 _openCallback = new d70(configuration, new d70.aux(6) {
            @Override
            public void a(t70 _db) {
                // id is assigned by SQLite. Only history and favorite are NOT NULL, so every other
                // article column may be null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `article` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `link` TEXT, `image_link` TEXT, `author` TEXT, `source` TEXT, `source_url` TEXT, `title` TEXT, `publish_date` INTEGER, `seen_date` INTEGER, `history` INTEGER NOT NULL, `favorite` INTEGER NOT NULL)");
                // The same link can be stored more than once only with a different history or
                // favorite value. SQLite treats NULLs in a unique index as distinct, so rows with
                // a NULL link never clash.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_article_link_history_favorite` ON `article` (`link`, `history`, `favorite`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `notification` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `notification_id` INTEGER NOT NULL, `type` TEXT NOT NULL, `channel_id` TEXT, `channel_name` TEXT, `title` TEXT, `link` TEXT, `image_url` TEXT, `source` TEXT, `source_url` TEXT, `posted_at` INTEGER, `clicked` INTEGER NOT NULL, `dismissed` INTEGER NOT NULL)");
                // type is NOT NULL but link is not, so notifications without a link are never
                // rejected as duplicates.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_notification_type_link` ON `notification` (`type`, `link`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash equals the first hash passed to the d70 constructor below. Change both
                // together with the schema.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0391528dcfa43d3d6a02e9b388c83aad')");
            }

            @Override
            public void b(t70 _db) {
                // Only the two data tables are dropped; room_master_table is left in place.
                _db.execSQL("DROP TABLE IF EXISTS `article`");
                _db.execSQL("DROP TABLE IF EXISTS `notification`");
                final List<RoomDatabase.con> _callbacks = UserDatabase_Impl.this.h;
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
            public void c(t70 _db) {
                final List<RoomDatabase.con> _callbacks = UserDatabase_Impl.this.h;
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
            public void d(t70 _db) {
                // The database is stored before l runs and before any callback sees it.
                UserDatabase_Impl.this.a = _db;
                UserDatabase_Impl.this.l(_db);
                final List<RoomDatabase.con> _callbacks = UserDatabase_Impl.this.h;
                if (_callbacks != null) {
                    // b and c check for null entries, but this loop does not. A null entry fails
                    // here with NullPointerException.
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        _callbacks.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void f(t70 _db) {
                ComponentActivity.nul.L(_db);
            }

            @Override
            public void e(t70 _db) {
            }

            @Override
            public d70.con g(t70 _db) {
                // The boolean is true exactly for the NOT NULL columns, and the fourth argument is
                // 1 only for id, the primary key. Keep every entry matching the CREATE TABLE in a,
                // or validation fails.
                final HashMap<String, n70.aux> _columnsArticle = new HashMap<String, n70.aux>(11);
                _columnsArticle.put("id", new n70.aux("id", "INTEGER", true, 1, null, 1));
                _columnsArticle.put("link", new n70.aux("link", "TEXT", false, 0, null, 1));
                _columnsArticle.put("image_link", new n70.aux("image_link", "TEXT", false, 0, null, 1));
                _columnsArticle.put("author", new n70.aux("author", "TEXT", false, 0, null, 1));
                _columnsArticle.put("source", new n70.aux("source", "TEXT", false, 0, null, 1));
                _columnsArticle.put("source_url", new n70.aux("source_url", "TEXT", false, 0, null, 1));
                _columnsArticle.put("title", new n70.aux("title", "TEXT", false, 0, null, 1));
                _columnsArticle.put("publish_date", new n70.aux("publish_date", "INTEGER", false, 0, null, 1));
                _columnsArticle.put("seen_date", new n70.aux("seen_date", "INTEGER", false, 0, null, 1));
                _columnsArticle.put("history", new n70.aux("history", "INTEGER", true, 0, null, 1));
                _columnsArticle.put("favorite", new n70.aux("favorite", "INTEGER", true, 0, null, 1));
                final HashSet<n70.con> _foreignKeysArticle = new HashSet<n70.con>(0);
                final HashSet<n70.prn> _indicesArticle = new HashSet<n70.prn>(1);
                _indicesArticle.add(new n70.prn("index_article_link_history_favorite", true, Arrays.asList("link", "history", "favorite")));
                final n70 _infoArticle = new n70("article", _columnsArticle, _foreignKeysArticle, _indicesArticle);
                // Reads the table as it exists in _db, so any difference in columns or indices
                // counts as a mismatch.
                final n70 _existingArticle = n70.a(_db, "article");
                // article is checked first, so a notification mismatch is reported only once
                // article passes. The message holds both descriptions for side-by-side comparison.
                if (!_infoArticle.equals(_existingArticle)) {
                    return new d70.con(false, "article(com.belmerix.news.lib.data.user.model.ArticleEntry).\n"
                            + " Expected:\n" + _infoArticle + "\n"
                            + " Found:\n" + _existingArticle);
                }
                final HashMap<String, n70.aux> _columnsNotification = new HashMap<String, n70.aux>(13);
                _columnsNotification.put("id", new n70.aux("id", "INTEGER", true, 1, null, 1));
                _columnsNotification.put("notification_id", new n70.aux("notification_id", "INTEGER", true, 0, null, 1));
                _columnsNotification.put("type", new n70.aux("type", "TEXT", true, 0, null, 1));
                _columnsNotification.put("channel_id", new n70.aux("channel_id", "TEXT", false, 0, null, 1));
                _columnsNotification.put("channel_name", new n70.aux("channel_name", "TEXT", false, 0, null, 1));
                _columnsNotification.put("title", new n70.aux("title", "TEXT", false, 0, null, 1));
                _columnsNotification.put("link", new n70.aux("link", "TEXT", false, 0, null, 1));
                _columnsNotification.put("image_url", new n70.aux("image_url", "TEXT", false, 0, null, 1));
                _columnsNotification.put("source", new n70.aux("source", "TEXT", false, 0, null, 1));
                _columnsNotification.put("source_url", new n70.aux("source_url", "TEXT", false, 0, null, 1));
                _columnsNotification.put("posted_at", new n70.aux("posted_at", "INTEGER", false, 0, null, 1));
                _columnsNotification.put("clicked", new n70.aux("clicked", "INTEGER", true, 0, null, 1));
                _columnsNotification.put("dismissed", new n70.aux("dismissed", "INTEGER", true, 0, null, 1));
                final HashSet<n70.con> _foreignKeysNotification = new HashSet<n70.con>(0);
                final HashSet<n70.prn> _indicesNotification = new HashSet<n70.prn>(1);
                _indicesNotification.add(new n70.prn("index_notification_type_link", true, Arrays.asList("type", "link")));
                final n70 _infoNotification = new n70("notification", _columnsNotification, _foreignKeysNotification, _indicesNotification);
                final n70 _existingNotification = n70.a(_db, "notification");
                if (!_infoNotification.equals(_existingNotification)) {
                    return new d70.con(false, "notification(com.belmerix.news.lib.data.user.model.NewsNotification).\n"
                            + " Expected:\n" + _infoNotification + "\n"
                            + " Found:\n" + _existingNotification);
                }
                // Success is returned only after both tables match.
                return new d70.con(true, null);
            }
        }, "0391528dcfa43d3d6a02e9b388c83aad", "63a97eac3e7c181f9bc1b5748e0009c1");
        final Context _context = configuration.b;
        final String _name = configuration.c;
        // Only the context is required. The name is passed on unchecked and may be null.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final u70.con _sqliteConfig = new u70.con(_context, _name, _openCallback, false);
        return configuration.a.a(_sqliteConfig);
    }

    @Override
    public b70 e() {
        // There are no shadow tables or views, so both maps stay empty.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // This lists every table created in a, and a new table belongs here as well.
        return new b70(this, _shadowTablesMap, _viewTables, "article","notification");
    }

    @Override
    public Map<Class<?>, List<Class<?>>> h() {
        // Neither DAO type depends on another. A new map is built on each call.
        final HashMap<Class<?>, List<Class<?>>> _dependenciesMap = new HashMap<Class<?>, List<Class<?>>>();
        _dependenciesMap.put(ArticleDao.class, Collections.emptyList());
        _dependenciesMap.put(NotificationHandler.class, Collections.emptyList());
        return _dependenciesMap;
    }
}
