/*
 * Runs the notification DAO's three operations against the Room database. insert binds a
 * NewsNotification's thirteen fields into one reusable INSERT statement; getAll maps each row of a
 * query back into NewsNotification objects inside a LiveData that re-runs when the notification
 * table changes; dismiss runs an UPDATE by type and link. Both writes run in their own transaction
 * and first assert that no suspending transaction is open. The nullable text columns, 4 to 10, are
 * bound through ArticleDao_Impl.bindString and read back with null checks.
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

import com.belmerix.news.lib.data.user.model.NewsNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps NewsNotification to the notification table.
 */
@SuppressWarnings("unchecked")
public final class NewsNotificationDao_Impl implements NewsNotificationDao {
  public final RoomDatabase __db;

  /**
   * Reused for every insert; the order of its bind calls must match the column list in
   * createQuery.
   */
  public final EntityInsertionAdapter<NewsNotification> __insertAdapterOfNewsNotification;

  public NewsNotificationDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfNewsNotification = new EntityInsertionAdapter<NewsNotification>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final NewsNotification entity) {
        // nullif in the query turns an id of 0 into NULL, leaving the key to the table; any other
        // id is inserted as given.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.notificationId);
        // type is bound with plain bindString, so it must not be null; getAll also reads it
        // without a null check.
        statement.bindString(3, entity.type);
        ArticleDao_Impl.bindString(statement, 4, entity.channelId);
        ArticleDao_Impl.bindString(statement, 5, entity.channelName);
        ArticleDao_Impl.bindString(statement, 6, entity.title);
        ArticleDao_Impl.bindString(statement, 7, entity.link);
        ArticleDao_Impl.bindString(statement, 8, entity.imageLink);
        ArticleDao_Impl.bindString(statement, 9, entity.source);
        ArticleDao_Impl.bindString(statement, 10, entity.sourceUrl);
        // postedAt is stored as a long through DateConverter and read back through
        // DateConverter.toDate.
        statement.bindLong(11, DateConverter.toLong(entity.postedAt));
        // Booleans are stored as 1 or 0 and read back as "not 0".
        statement.bindLong(12, entity.clicked ? 1 : 0);
        statement.bindLong(13, entity.dismissed ? 1 : 0);
      }

      @Override
      public String createQuery() {
        // OR ABORT: a constraint violation aborts the statement and throws, so insert's
        // transaction ends without being marked successful.
        return "INSERT OR ABORT INTO `notification` (`id`,`notification_id`,`type`,`channel_id`,`channel_name`,`title`,`link`,`image_url`,`source`,`source_url`,`posted_at`,`clicked`,`dismissed`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
  }

  @Override
  public long insert(final NewsNotification notification) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The id of the new row.
      final long _result = __insertAdapterOfNewsNotification.insertAndReturnId(notification);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs even when the insert throws; a transaction not marked successful is rolled back.
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<NewsNotification>> getAll() {
    // Acquired once and reused by every re-run of the query; finalize gives it back to Room's
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM notification ORDER BY posted_at DESC", 0);
    // The LiveData re-queries whenever the notification table is invalidated, outside a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"notification"}, false, new Callable<List<NewsNotification>>() {
      @Override
      public List<NewsNotification> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the order of SELECT * doesn't matter; a missing column
          // throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_name");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfSourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "source_url");
          final int _cursorIndexOfPostedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "posted_at");
          final int _cursorIndexOfClicked = CursorUtil.getColumnIndexOrThrow(_cursor, "clicked");
          final int _cursorIndexOfDismissed = CursorUtil.getColumnIndexOrThrow(_cursor, "dismissed");
          // Sized to the row count; an empty table gives an empty list, never null.
          final List<NewsNotification> _result = new ArrayList<NewsNotification>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // The argument order must match NewsNotification's constructor; nullable text columns
            // map SQL NULL to null.
            _result.add(new NewsNotification(_cursor.getLong(_cursorIndexOfId),
                _cursor.getInt(_cursorIndexOfNotificationId),
                _cursor.getString(_cursorIndexOfType),
                _cursor.isNull(_cursorIndexOfChannelId) ? null : _cursor.getString(_cursorIndexOfChannelId),
                _cursor.isNull(_cursorIndexOfChannelName) ? null : _cursor.getString(_cursorIndexOfChannelName),
                _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle),
                _cursor.isNull(_cursorIndexOfLink) ? null : _cursor.getString(_cursorIndexOfLink),
                _cursor.isNull(_cursorIndexOfImageUrl) ? null : _cursor.getString(_cursorIndexOfImageUrl),
                _cursor.isNull(_cursorIndexOfSource) ? null : _cursor.getString(_cursorIndexOfSource),
                _cursor.isNull(_cursorIndexOfSourceUrl) ? null : _cursor.getString(_cursorIndexOfSourceUrl),
                DateConverter.toDate(_cursor.getLong(_cursorIndexOfPostedAt)),
                _cursor.getInt(_cursorIndexOfClicked) != 0,
                _cursor.getInt(_cursorIndexOfDismissed) != 0));
          }
          return _result;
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
  public int dismiss(final String type, final String link) {
    __db.assertNotSuspendingTransaction();
    // Compiled on each call, unlike the insert statement.
    final SupportSQLiteStatement _stmt = __db.compileStatement("UPDATE notification SET dismissed = 1 WHERE type = ? AND link = ?");
    ArticleDao_Impl.bindString(_stmt, 1, type);
    ArticleDao_Impl.bindString(_stmt, 2, link);
    __db.beginTransaction();
    try {
      // The count of rows changed: 0 when no notification has this type and link, more than 1 when
      // several match.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
