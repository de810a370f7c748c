/*
 * Implements RssFeedDao on a RoomDatabase. Reads acquire a RoomSQLiteQuery, bind the arguments and
 * turn the cursor into RssFeed objects through readFeeds. Writes go through insertion, update and
 * deletion adapters or a shared or compiled statement, each inside its own transaction that
 * commits only after setTransactionSuccessful. bindFeed and readFeeds follow the column order of
 * the feed table, and the fetch date passes through DateConverter as a long in both directions.
 * The LiveData query keeps one statement for all its runs and reruns when Room reports that the
 * feed table changed.
 */
package app.res;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belmerix.news.lib.data.feed.model.RssFeed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps RssFeed to the feed table.
 */
@SuppressWarnings("unchecked")
public final class RssFeedDao_Impl implements RssFeedDao {
  /**
   * The database that every query and transaction here goes through.
   */
  public final RoomDatabase __db;

  /**
   * Insert adapter for the three insert methods; it binds a row through bindFeed.
   */
  public final EntityInsertionAdapter<RssFeed> __insertAdapterOfRssFeed;

  /**
   * Deletes by id only; the feed's other fields play no part in which row goes.
   */
  public final EntityDeletionOrUpdateAdapter<RssFeed> __deleteAdapterOfRssFeed;

  /**
   * Binds all eight columns and then the id again, for the WHERE clause.
   */
  public final EntityDeletionOrUpdateAdapter<RssFeed> __updateAdapterOfRssFeed;

  /**
   * One shared statement for setAllStatus, acquired and released on each call.
   */
  public final SharedSQLiteStatement __preparedStmtOfSetAllStatus;

  public RssFeedDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfRssFeed = new EntityInsertionAdapter<RssFeed>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final RssFeed entity) {
        bindFeed(statement, entity);
      }

      @Override
      public String createQuery() {
        // nullif(?, 0) binds an id of 0 as NULL rather than 0, and a nonzero id is written as
        // given, so OR REPLACE swaps out any row already holding it.
        return "INSERT OR REPLACE INTO `feed` (`id`,`name`,`url`,`icon`,`fetch_date`,`type`,`widget`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }
    };
    this.__deleteAdapterOfRssFeed = new EntityDeletionOrUpdateAdapter<RssFeed>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final RssFeed entity) {
        // Position 1 is the only placeholder in the delete query.
        statement.bindLong(1, entity.id);
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `feed` WHERE `id` = ?";
      }
    };
    this.__updateAdapterOfRssFeed = new EntityDeletionOrUpdateAdapter<RssFeed>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final RssFeed entity) {
        bindFeed(statement, entity);
        // Position 9 is the WHERE id. SET writes the same id, so the row keeps its key: a feed
        // with id 7 rewrites row 7.
        statement.bindLong(9, entity.id);
      }

      @Override
      public String createQuery() {
        // OR ABORT: a constraint conflict aborts this statement, and the update fails instead of
        // replacing another row.
        return "UPDATE OR ABORT `feed` SET `id` = ?,`name` = ?,`url` = ?,`icon` = ?,`fetch_date` = ?,`type` = ?,`widget` = ?,`status` = ? WHERE `id` = ?";
      }
    };
    this.__preparedStmtOfSetAllStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE feed SET status = ?";
        return _query;
      }
    };
  }

  /**
   * Binds positions 1 to 8 in the column order shared by the insert and update queries. Null
   * strings are bound as SQL NULL, and type and status are bound as integers.
   */
  static void bindFeed(final SupportSQLiteStatement statement, final RssFeed entity) {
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
    if (entity.icon == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.icon);
    }
    // Stored as the long that DateConverter gives; readFeeds turns it back with
    // DateConverter.toDate.
    statement.bindLong(5, DateConverter.toLong(entity.fetchDate));
    statement.bindLong(6, entity.type);
    if (entity.widget == null) {
      statement.bindNull(7);
    } else {
      statement.bindString(7, entity.widget);
    }
    statement.bindLong(8, entity.status);
  }

  /**
   * Finds each column's index by name once, so any column order of SELECT * works; a missing
   * column throws. It reads from the cursor's current position to its end and leaves closing the
   * cursor to the caller.
   */
  static List<RssFeed> readFeeds(final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
    final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
    final int _cursorIndexOfFetchDate = CursorUtil.getColumnIndexOrThrow(_cursor, "fetch_date");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfWidget = CursorUtil.getColumnIndexOrThrow(_cursor, "widget");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
    // Sized to the cursor's row count, so the list does not grow while it is filled.
    final List<RssFeed> _result = new ArrayList<RssFeed>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(new RssFeed(_cursor.getLong(_cursorIndexOfId),
          _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName),
          _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl),
          _cursor.isNull(_cursorIndexOfIcon) ? null : _cursor.getString(_cursorIndexOfIcon),
          DateConverter.toDate(_cursor.getLong(_cursorIndexOfFetchDate)),
          _cursor.getInt(_cursorIndexOfType),
          _cursor.isNull(_cursorIndexOfWidget) ? null : _cursor.getString(_cursorIndexOfWidget),
          _cursor.getInt(_cursorIndexOfStatus)));
    }
    return _result;
  }

  /**
   * Shared by the list queries and findById. The finally block closes the cursor and returns the
   * query to Room's pool even when reading throws.
   */
  private List<RssFeed> queryFeeds(final RoomSQLiteQuery _statement) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // false: the cursor is used as returned, with no copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return readFeeds(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RssFeed> getAll() {
    final String _sql = "SELECT * FROM feed";
    return queryFeeds(RoomSQLiteQuery.acquire(_sql, 0));
  }

  @Override
  public List<RssFeed> getFeedsOfType(final int type) {
    final String _sql = "SELECT * FROM feed WHERE type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, type);
    return queryFeeds(_statement);
  }

  @Override
  public LiveData<List<RssFeed>> getFeeds(final int type) {
    final String _sql = "SELECT * FROM feed WHERE type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, type);
    // Observes the feed table outside a transaction. The callable runs again on each invalidation
    // and reuses _statement, so the statement is released in finalize rather than after each run.
    return __db.getInvalidationTracker().createLiveData(new String[] {"feed"}, false, new Callable<List<RssFeed>>() {
      @Override
      public List<RssFeed> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readFeeds(_cursor);
        } finally {
          // Only the cursor is closed here; the statement stays bound for the next run.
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
  public RssFeed findById(final long id) {
    final String _sql = "SELECT * FROM feed WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    final List<RssFeed> _result = queryFeeds(_statement);
    // Null when no row has this id; otherwise the first row read.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public long getIdByName(final String name) {
    final String _sql = "SELECT id FROM feed WHERE name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // An unknown name gives 0. When several feeds share a name, the id in the cursor's first row
      // is returned.
      return _cursor.moveToFirst() ? _cursor.getLong(0) : 0L;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Long> getIds() {
    final String _sql = "SELECT id FROM feed";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // A NULL id column becomes a null element rather than 0.
        _result.add(_cursor.isNull(0) ? null : _cursor.getLong(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insert(final RssFeed feed) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted or replacing row.
      final long _result = __insertAdapterOfRssFeed.insertAndReturnId(feed);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(final List<? extends RssFeed> feeds) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per feed, in list order.
      final List<Long> _result = __insertAdapterOfRssFeed.insertAndReturnIdsList(feeds);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<? extends RssFeed> feeds) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same insert as above, without collecting the ids.
      __insertAdapterOfRssFeed.insert(feeds);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final RssFeed feed) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Number of rows changed; 0 when no row has the feed's id.
      final int _total = __updateAdapterOfRssFeed.handle(feed);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final RssFeed feed) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Number of rows deleted; 0 when no row has the feed's id.
      final int _total = __deleteAdapterOfRssFeed.handle(feed);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int setAllStatus(final int status) {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement is returned even if the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetAllStatus.acquire();
    _stmt.bindLong(1, status);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetAllStatus.release(_stmt);
    }
  }

  @Override
  public int updateStatus(final List<Long> ids, final int status) {
    __db.assertNotSuspendingTransaction();
    // Builds one placeholder per id. For ids [3, 5] the SQL is "UPDATE feed SET status = ? WHERE
    // id IN (?,?)": the status binds at 1 and the ids at 2 and 3.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE feed SET status = ? WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    _stmt.bindLong(1, status);
    // Id placeholders start at 2, because position 1 holds the status.
    int _argIndex = 2;
    for (Long _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
