/*
 * Implements GamesDao with Room's statement and cursor helpers. The insert adapter binds each Game
 * field by position into an INSERT OR REPLACE, and queryGames rebuilds Games from columns looked
 * up by name. queryGames returns LiveData from the invalidation tracker, so while it is observed
 * its query reruns whenever the games table changes, for example after insertAll.
 */
package app.res;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belmerix.launcher3.games.Game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps Game to the games table. The categories are stored as one comma-separated text.
 */
@SuppressWarnings("unchecked")
public final class GamesDao_Impl implements GamesDao {
  public final RoomDatabase __db;

  /**
   * Built once per DAO and reused by every insertAll; bind runs for each game.
   */
  public final EntityInsertionAdapter<Game> __insertAdapterOfGame;

  public GamesDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfGame = new EntityInsertionAdapter<Game>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final Game entity) {
        // Bound into nullif(?, 0): an id of 0 is written as NULL, and any other id is written as
        // given.
        statement.bindLong(1, entity.id);
        if (entity.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.name);
        }
        if (entity.url == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.url);
        }
        if (entity.categories == null) {
          statement.bindNull(4);
        } else {
          // Categories are joined with commas, e.g. [puzzle, arcade] becomes "puzzle,arcade".
          // queryGames splits them back, so a category with a comma in it returns as two.
          statement.bindString(4, TextUtils.join(",", entity.categories));
        }
        statement.bindLong(5, entity.lastOpened);
        statement.bindDouble(6, entity.ranking);
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `games` (`id`,`name`,`url`,`categories`,`last_opened`,`ranking`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }
    };
  }

  @Override
  public LiveData<List<Game>> queryGames() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM games ORDER BY ranking DESC", 0);
    // The tracker reruns the Callable for each change to games while the LiveData is active; false
    // means the query runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"games"}, false, new Callable<List<Game>>() {
      @Override
      public List<Game> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
          final int _cursorIndexOfLastOpened = CursorUtil.getColumnIndexOrThrow(_cursor, "last_opened");
          final int _cursorIndexOfRanking = CursorUtil.getColumnIndexOrThrow(_cursor, "ranking");
          final List<Game> _result = new ArrayList<Game>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // NULL or empty text reads back as an empty list, so a game stored with null
            // categories comes back with an empty one.
            final String _tmpCategories = _cursor.isNull(_cursorIndexOfCategories) ? null : _cursor.getString(_cursorIndexOfCategories);
            _result.add(new Game(_cursor.getLong(_cursorIndexOfId),
                _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName),
                _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl),
                TextUtils.isEmpty(_tmpCategories) ? Collections.<String>emptyList() : Arrays.asList(_tmpCategories.split(",")),
                _cursor.getLong(_cursorIndexOfLastOpened),
                _cursor.getDouble(_cursorIndexOfRanking)));
          }
          return _result;
        } finally {
          // Closed in finally, so a missing column, which getColumnIndexOrThrow throws on, still
          // frees the cursor.
          _cursor.close();
        }
      }

      // The pooled statement is kept across reruns and returned to Room's pool only when the
      // Callable is finalized.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void insertAll(final List<Game> games) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Any failure skips setTransactionSuccessful, so endTransaction rolls back the whole list.
      __insertAdapterOfGame.insert(games);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
