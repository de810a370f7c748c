/*
 * Runs the news_source queries and the REPLACE insert on the Room database, turning result rows
 * into NewsSource objects through one shared reader. One-shot reads acquire a statement, query,
 * then close the cursor and release the statement at once. The two LiveData reads hand their
 * statement to Room's invalidation tracker, which reruns it whenever news_source changes.
 */
package app.res;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belmerix.news.lib.data.feed.model.NewsSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps NewsSource to the news_source table.
 */
@SuppressWarnings("unchecked")
public final class NewsSourceDao_Impl implements NewsSourceDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<NewsSource> __insertAdapterOfNewsSource;

  public NewsSourceDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Binds a NewsSource in column order name, url, blocked, excluded; the two booleans are stored
    // as 1 or 0, and a null url becomes SQL NULL.
    this.__insertAdapterOfNewsSource = new EntityInsertionAdapter<NewsSource>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final NewsSource entity) {
        statement.bindString(1, entity.name);
        if (entity.url == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.url);
        }
        statement.bindLong(3, entity.isBlocked ? 1 : 0);
        statement.bindLong(4, entity.excluded ? 1 : 0);
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `news_source` (`name`,`url`,`blocked`,`excluded`) VALUES (?,?,?,?)";
      }
    };
  }

  /**
   * Looks up each column by name once, so any query whose result columns carry these four names
   * works, whatever their order; url is the only column read as nullable, and a cursor with no
   * rows gives an empty list.
   */
  static List<NewsSource> readSources(final Cursor _cursor) {
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
    final int _cursorIndexOfBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "blocked");
    final int _cursorIndexOfExcluded = CursorUtil.getColumnIndexOrThrow(_cursor, "excluded");
    final List<NewsSource> _result = new ArrayList<NewsSource>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(new NewsSource(_cursor.getString(_cursorIndexOfName),
          _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl),
          _cursor.getInt(_cursorIndexOfBlocked) != 0,
          _cursor.getInt(_cursorIndexOfExcluded) != 0));
    }
    return _result;
  }

  @Override
  public long insert(final NewsSource source) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // With INSERT OR REPLACE, a source whose name is already stored is written over, and the
      // returned row id is that of the newly written row.
      final long _result = __insertAdapterOfNewsSource.insertAndReturnId(source);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public NewsSource findByName(final String name) {
    final String _sql = "SELECT * FROM news_source WHERE name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<NewsSource> _result = readSources(_cursor);
      // Every matching row is read but only the first is returned; no match gives null.
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<NewsSource>> allSources() {
    return sourcesLive(RoomSQLiteQuery.acquire("SELECT * FROM news_source", 0));
  }

  @Override
  public LiveData<List<NewsSource>> blockedSources() {
    return sourcesLive(RoomSQLiteQuery.acquire("SELECT * FROM news_source WHERE blocked = 1", 0));
  }

  @Override
  public List<NewsSource> unblockedSources() {
    // The second SELECT adds each article source not yet in news_source, with its largest
    // source_url and both flags 0. UNION takes the first SELECT's column names, so readSources
    // finds all four names. Example: stored A (blocked) and B, with articles from B and C, give B
    // from the table and C from feed_entry; A is dropped and B appears once.
    final String _sql = "SELECT * FROM news_source WHERE blocked = 0 UNION SELECT source, MAX(source_url), 0, 0 FROM feed_entry WHERE source IS NOT NULL AND source <> '' AND source NOT IN (SELECT name FROM news_source) GROUP BY source ORDER BY name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return readSources(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The statement is reused on every rerun, so it is released only when the callable is finalized,
   * not in a finally block.
   */
  private LiveData<List<NewsSource>> sourcesLive(final RoomSQLiteQuery _statement) {
    return __db.getInvalidationTracker().createLiveData(new String[] {"news_source"}, false, new Callable<List<NewsSource>>() {
      @Override
      public List<NewsSource> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readSources(_cursor);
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
}
