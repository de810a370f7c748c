/*
 * Carries out the PodcastDao queries on three tables through Room. Suspend reads and writes go
 * through CoroutinesRoom.execute, and observed reads through CoroutinesRoom.createFlow, which
 * reruns the query when its table changes. Three insertion adapters bind entity fields to REPLACE
 * inserts, one private helper runs single-statement writes, another runs batch inserts, and
 * readFollowed and nullable turn cursor rows back into entities. Several fields are stored under
 * other column names, such as artist in subtitle, imageUrl in icon_uri, pubDate in updated and
 * lastSeenPubDate in last_seen.
 */
package app.res;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garvolor.casts.mediaplayer.database.FollowedPodcast;
import com.garvolor.casts.mediaplayer.database.LastPlayedEpisode;
import com.garvolor.casts.mediaplayer.database.NewsPodcast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * The queries of PodcastDao over followed_podcasts, news_podcasts and last_podcast_episode.
 */
@SuppressWarnings("unchecked")
public final class PodcastDao_Impl implements PodcastDao {
  /**
   * The database that every query, Flow and transaction in this class runs on.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<FollowedPodcast> __insertAdapterOfFollowedPodcast;

  public final EntityInsertionAdapter<LastPlayedEpisode> __insertAdapterOfLastPlayedEpisode;

  public final EntityInsertionAdapter<NewsPodcast> __insertAdapterOfNewsPodcast;

  public PodcastDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Fields passed through ArticleDao_Impl.bindString are exactly the columns that
    // observeLastEpisode reads with isNull checks. position is stored in pos and mediaId in
    // episode_id, and id is the conflict key for the REPLACE.
    this.__insertAdapterOfLastPlayedEpisode = new EntityInsertionAdapter<LastPlayedEpisode>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final LastPlayedEpisode entity) {
        statement.bindString(1, entity.id);
        ArticleDao_Impl.bindString(statement, 2, entity.title);
        ArticleDao_Impl.bindString(statement, 3, entity.artist);
        ArticleDao_Impl.bindString(statement, 4, entity.description);
        ArticleDao_Impl.bindString(statement, 5, entity.iconUri);
        ArticleDao_Impl.bindString(statement, 6, entity.albumArtUri);
        statement.bindString(7, entity.mediaUri);
        statement.bindLong(8, entity.position);
        statement.bindString(9, entity.mediaId);
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `last_podcast_episode` (`id`,`title`,`subtitle`,`description`,`iconuri`,`album_art_uri`,`media_uri`,`pos`,`episode_id`) VALUES (?,?,?,?,?,?,?,?,?)";
      }
    };
    // title and feedUrl are bound directly, and the other text fields through the helper, matching
    // the columns that getNewsPodcasts reads with nullable.
    this.__insertAdapterOfNewsPodcast = new EntityInsertionAdapter<NewsPodcast>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final NewsPodcast entity) {
        statement.bindString(1, entity.id);
        statement.bindString(2, entity.title);
        ArticleDao_Impl.bindString(statement, 3, entity.artist);
        statement.bindString(4, entity.feedUrl);
        ArticleDao_Impl.bindString(statement, 5, entity.imageUrl);
        ArticleDao_Impl.bindString(statement, 6, entity.albumArtUri);
        ArticleDao_Impl.bindString(statement, 7, entity.pubDate);
        ArticleDao_Impl.bindString(statement, 8, entity.lastSeenPubDate);
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `news_podcasts` (`id`,`title`,`subtitle`,`feed`,`icon_uri`,`album_art_uri`,`updated`,`last_seen`) VALUES (?,?,?,?,?,?,?,?)";
      }
    };
    // Unlike news podcasts, imageUrl and albumArtUri are bound directly here, and readFollowed
    // reads icon_uri and album_art_uri without null checks. followedDate is stored as a long and
    // the notification switch as 1 or 0.
    this.__insertAdapterOfFollowedPodcast = new EntityInsertionAdapter<FollowedPodcast>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final FollowedPodcast entity) {
        statement.bindString(1, entity.id);
        statement.bindString(2, entity.title);
        ArticleDao_Impl.bindString(statement, 3, entity.artist);
        statement.bindString(4, entity.feedUrl);
        statement.bindString(5, entity.imageUrl);
        statement.bindString(6, entity.albumArtUri);
        ArticleDao_Impl.bindString(statement, 7, entity.pubDate);
        ArticleDao_Impl.bindString(statement, 8, entity.lastSeenPubDate);
        statement.bindLong(9, entity.followedDate);
        statement.bindLong(10, entity.notificationsEnabled ? 1 : 0);
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `followed_podcasts` (`id`,`title`,`subtitle`,`feed`,`icon_uri`,`album_art_uri`,`updated`,`last_seen`,`followed_date`,`notif`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }
    };
  }

  /**
   * Resolves each column index by name once before walking the rows, so SELECT * works whatever
   * the column order; subtitle, updated and last_seen are the only columns that may come back
   * null. The list read, the observed list and the single-row Flow all use it.
   */
  static List<FollowedPodcast> readFollowed(final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
    final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
    final int _cursorIndexOfFeed = CursorUtil.getColumnIndexOrThrow(_cursor, "feed");
    final int _cursorIndexOfIconUri = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_uri");
    final int _cursorIndexOfAlbumArtUri = CursorUtil.getColumnIndexOrThrow(_cursor, "album_art_uri");
    final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
    final int _cursorIndexOfLastSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "last_seen");
    final int _cursorIndexOfFollowedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "followed_date");
    final int _cursorIndexOfNotif = CursorUtil.getColumnIndexOrThrow(_cursor, "notif");
    final List<FollowedPodcast> _result = new ArrayList<FollowedPodcast>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(new FollowedPodcast(_cursor.getString(_cursorIndexOfId),
          _cursor.getString(_cursorIndexOfTitle),
          _cursor.isNull(_cursorIndexOfSubtitle) ? null : _cursor.getString(_cursorIndexOfSubtitle),
          _cursor.getString(_cursorIndexOfFeed),
          _cursor.getString(_cursorIndexOfIconUri),
          _cursor.getString(_cursorIndexOfAlbumArtUri),
          _cursor.isNull(_cursorIndexOfUpdated) ? null : _cursor.getString(_cursorIndexOfUpdated),
          _cursor.isNull(_cursorIndexOfLastSeen) ? null : _cursor.getString(_cursorIndexOfLastSeen),
          _cursor.getLong(_cursorIndexOfFollowedDate),
          _cursor.getInt(_cursorIndexOfNotif) != 0));
    }
    return _result;
  }

  @Override
  public Object getFollowedPodcasts(final Continuation<? super List<FollowedPodcast>> $completion) {
    // A one-shot read: the statement is released in the finally block after its single run, and
    // the cancellation signal lets a cancelled coroutine stop the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM followed_podcasts ORDER BY followed_date DESC", 0);
    return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<List<FollowedPodcast>>() {
      @Override
      public List<FollowedPodcast> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readFollowed(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<FollowedPodcast>> observeFollowedPodcasts() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM followed_podcasts ORDER BY followed_date DESC", 0);
    // The Flow reruns this callable each time followed_podcasts changes, reusing the same
    // statement, so the statement is released only in finalize.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"followed_podcasts"}, new Callable<List<FollowedPodcast>>() {
      @Override
      public List<FollowedPodcast> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readFollowed(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<FollowedPodcast> getFollowedPodcast(final String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM followed_podcasts WHERE id = ?", 1);
    // id is bound directly because the Kotlin signature declares it non-null.
    _statement.bindString(1, id);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"followed_podcasts"}, new Callable<FollowedPodcast>() {
      @Override
      public FollowedPodcast call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<FollowedPodcast> _result = readFollowed(_cursor);
          // No matching row makes the Flow emit null, for instance after deleteFollowedPodcast
          // removes the podcast being watched.
          return _result.isEmpty() ? null : _result.get(0);
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getFollowedCount(final String id, final Continuation<? super Integer> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM followed_podcasts WHERE id = ?", 1);
    _statement.bindString(1, id);
    return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // COUNT(*) yields one row holding the number of rows with this id; the fallback 0 covers
          // a cursor with no first row.
          return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertFollowedPodcast(final FollowedPodcast podcast, final Continuation<? super Unit> $completion) {
    // The true flag makes Room run the callable in its transaction context. The explicit begin,
    // mark-successful and end still wrap the insert, so a failed insert leaves the table as it
    // was.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertAdapterOfFollowedPodcast.insert(podcast);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Compiles _sql, binds _args to its ? slots in order from 1, and runs it as one UPDATE or DELETE
   * inside a transaction. Each argument must be a String or a Long, since anything else reaches
   * the Long cast; this is why setNotificationsEnabled passes 1L or 0L. An empty array binds
   * nothing, as in deleteNewsPodcasts.
   */
  private Object update(final String _sql, final Object[] _args, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        for (int _i = 0; _i < _args.length; _i++) {
          if (_args[_i] instanceof String) {
            _stmt.bindString(_i + 1, (String) _args[_i]);
          } else {
            _stmt.bindLong(_i + 1, (Long) _args[_i]);
          }
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteFollowedPodcast(final String id, final Continuation<? super Unit> $completion) {
    return update("DELETE FROM followed_podcasts WHERE id = ?", new Object[] {id}, $completion);
  }

  @Override
  public Object updatePodcastLastSeen(final String id, final Continuation<? super Unit> $completion) {
    // Copies updated into last_seen for that id. Example: a row with updated "B" and last_seen "A"
    // ends with both "B"; an unknown id changes no row.
    return update("UPDATE followed_podcasts SET last_seen = updated WHERE id = ?", new Object[] {id}, $completion);
  }

  @Override
  public Object updateEpisodesLastSeen(final String id, final Continuation<? super Unit> $completion) {
    return update("UPDATE news_podcasts SET last_seen = updated WHERE id = ?", new Object[] {id}, $completion);
  }

  @Override
  public Object setNotificationsEnabled(final String id, final boolean enabled, final Continuation<? super Unit> $completion) {
    // enabled becomes 1L or 0L so that update binds it as a long, and the array order matches the
    // two slots: notif first, then id.
    return update("UPDATE followed_podcasts SET notif = ? WHERE id = ?", new Object[] {enabled ? 1L : 0L, id}, $completion);
  }

  @Override
  public Flow<LastPlayedEpisode> observeLastEpisode() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM last_podcast_episode LIMIT 1", 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"last_podcast_episode"}, new Callable<LastPlayedEpisode>() {
      @Override
      public LastPlayedEpisode call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // An empty table returns null before any column is looked up, so the Flow emits null
          // until an episode is saved.
          if (!_cursor.moveToFirst()) {
            return null;
          }
          // The nullable columns get their indexes first; id, media_uri, pos and episode_id are
          // looked up inline and read without null checks.
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfIconuri = CursorUtil.getColumnIndexOrThrow(_cursor, "iconuri");
          final int _cursorIndexOfAlbumArtUri = CursorUtil.getColumnIndexOrThrow(_cursor, "album_art_uri");
          return new LastPlayedEpisode(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "id")),
              _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle),
              _cursor.isNull(_cursorIndexOfSubtitle) ? null : _cursor.getString(_cursorIndexOfSubtitle),
              _cursor.isNull(_cursorIndexOfDescription) ? null : _cursor.getString(_cursorIndexOfDescription),
              _cursor.isNull(_cursorIndexOfIconuri) ? null : _cursor.getString(_cursorIndexOfIconuri),
              _cursor.isNull(_cursorIndexOfAlbumArtUri) ? null : _cursor.getString(_cursorIndexOfAlbumArtUri),
              _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "media_uri")),
              _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "pos")),
              _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "episode_id")));
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Inserts every entity through the given adapter inside one transaction, so a batch is stored
   * whole or not at all.
   */
  private <T> Object insert(final EntityInsertionAdapter<T> _adapter, final Iterable<? extends T> _entities, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          _adapter.insert(_entities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object saveLastEpisode(final LastPlayedEpisode episode, final Continuation<? super Unit> $completion) {
    // The one episode is wrapped in a list so the batch helper can be reused.
    return insert(__insertAdapterOfLastPlayedEpisode, java.util.Collections.singletonList(episode), $completion);
  }

  @Override
  public Object getNewsPodcasts(final Continuation<? super List<NewsPodcast>> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM news_podcasts", 0);
    return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<List<NewsPodcast>>() {
      @Override
      public List<NewsPodcast> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up for each row here, and nullable maps SQL NULL to null
          // instead of reading a string.
          final List<NewsPodcast> _result = new ArrayList<NewsPodcast>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new NewsPodcast(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "id")),
                _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "title")),
                nullable(_cursor, "subtitle"),
                _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "feed")),
                nullable(_cursor, "icon_uri"),
                nullable(_cursor, "album_art_uri"),
                nullable(_cursor, "updated"),
                nullable(_cursor, "last_seen")));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Finds _column, throwing if the result lacks it, then returns null for SQL NULL and the string
   * otherwise.
   */
  private static String nullable(final Cursor _cursor, final String _column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, _column);
    return _cursor.isNull(_index) ? null : _cursor.getString(_index);
  }

  @Override
  public Object deleteNewsPodcasts(final Continuation<? super Unit> $completion) {
    // Runs through update with no arguments, in a transaction of its own that no following insert
    // shares.
    return update("DELETE FROM news_podcasts", new Object[0], $completion);
  }

  @Override
  public Object insertNewsPodcasts(final List<NewsPodcast> podcasts, final Continuation<? super Unit> $completion) {
    // Each podcast whose key is already stored replaces that row; rows with other keys stay.
    return insert(__insertAdapterOfNewsPodcast, podcasts, $completion);
  }

  @Override
  public Object replaceNewsPodcasts(final List<NewsPodcast> podcasts, final Continuation<? super Unit> $completion) {
    // The delete and the insert run inline in one transaction, instead of through
    // deleteNewsPodcasts and insertNewsPodcasts, which would each open their own. If the insert
    // throws, endTransaction without setTransactionSuccessful rolls back the delete, so the old
    // list stays. Example: three stored podcasts replaced by a list of two leave exactly those
    // two.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __db.compileStatement("DELETE FROM news_podcasts").executeUpdateDelete();
          __insertAdapterOfNewsPodcast.insert(podcasts);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }
}
