/*
 * Reads and writes ArticleEntry rows of the article table through a RoomDatabase. The constructor
 * builds an insert adapter, a delete adapter and a shared DELETE statement once, and insert,
 * delete and clearArticleHistory each run one of them in their own transaction. The two list
 * queries go through articlesLive, which wraps a query in LiveData that reruns when the article
 * table changes. readArticles turns each result cursor into entries.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belmerix.news.lib.data.user.model.ArticleEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps ArticleEntry to the article table.
 */
@SuppressWarnings("unchecked")
public final class ArticleDao_Impl implements ArticleDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<ArticleEntry> __insertAdapterOfArticleEntry;

  public final EntityDeletionOrUpdateAdapter<ArticleEntry> __deleteAdapterOfArticleEntry;

  public final SharedSQLiteStatement __preparedStmtOfClearArticleHistory;

  public ArticleDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Binds the entry's fields in the order of the column list in createQuery, from index 1 for id
    // to 11 for favorite; isRead fills history and isSaved fills favorite, each as 1 or 0.
    this.__insertAdapterOfArticleEntry = new EntityInsertionAdapter<ArticleEntry>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final ArticleEntry entity) {
        statement.bindLong(1, entity.id);
        bindString(statement, 2, entity.link);
        bindString(statement, 3, entity.imageLink);
        bindString(statement, 4, entity.author);
        bindString(statement, 5, entity.source);
        bindString(statement, 6, entity.sourceUrl);
        bindString(statement, 7, entity.title);
        statement.bindLong(8, DateConverter.toLong(entity.publishedDate));
        statement.bindLong(9, DateConverter.toLong(entity.savedDate));
        statement.bindLong(10, entity.isRead ? 1 : 0);
        statement.bindLong(11, entity.isSaved ? 1 : 0);
      }

      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an entry without an id is not written with the
        // literal id 0. OR REPLACE removes any row that conflicts with the new one before
        // inserting it.
        return "INSERT OR REPLACE INTO `article` (`id`,`link`,`image_link`,`author`,`source`,`source_url`,`title`,`publish_date`,`seen_date`,`history`,`favorite`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Deletes by id alone; the entry's other fields are not compared.
    this.__deleteAdapterOfArticleEntry = new EntityDeletionOrUpdateAdapter<ArticleEntry>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final ArticleEntry entity) {
        statement.bindLong(1, entity.id);
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `article` WHERE `id` = ?";
      }
    };
    // Kept as a shared statement so that each clearArticleHistory call reuses one compiled
    // statement instead of preparing it again.
    this.__preparedStmtOfClearArticleHistory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM article WHERE history = 1";
        return _query;
      }
    };
  }

  /**
   * Binds SQL NULL for a null string instead of passing null to bindString.
   */
  static void bindString(final SupportSQLiteStatement statement, final int index, final String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  /**
   * Finds each column by name, so the column order of SELECT * does not matter, and throws if a
   * column is absent. NULL text columns come back as null, and history and favorite become true
   * for any nonzero value. The cursor is read from its current position to the end and is left
   * open for the caller to close.
   */
  static List<ArticleEntry> readArticles(final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
    final int _cursorIndexOfImageLink = CursorUtil.getColumnIndexOrThrow(_cursor, "image_link");
    final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
    final int _cursorIndexOfSourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "source_url");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
    final int _cursorIndexOfPublishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publish_date");
    final int _cursorIndexOfSeenDate = CursorUtil.getColumnIndexOrThrow(_cursor, "seen_date");
    final int _cursorIndexOfHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "history");
    final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
    final List<ArticleEntry> _result = new ArrayList<ArticleEntry>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(new ArticleEntry(_cursor.getLong(_cursorIndexOfId),
          _cursor.isNull(_cursorIndexOfLink) ? null : _cursor.getString(_cursorIndexOfLink),
          _cursor.isNull(_cursorIndexOfImageLink) ? null : _cursor.getString(_cursorIndexOfImageLink),
          _cursor.isNull(_cursorIndexOfAuthor) ? null : _cursor.getString(_cursorIndexOfAuthor),
          _cursor.isNull(_cursorIndexOfSource) ? null : _cursor.getString(_cursorIndexOfSource),
          _cursor.isNull(_cursorIndexOfSourceUrl) ? null : _cursor.getString(_cursorIndexOfSourceUrl),
          _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle),
          DateConverter.toDate(_cursor.getLong(_cursorIndexOfPublishDate)),
          DateConverter.toDate(_cursor.getLong(_cursorIndexOfSeenDate)),
          _cursor.getInt(_cursorIndexOfHistory) != 0,
          _cursor.getInt(_cursorIndexOfFavorite) != 0));
    }
    return _result;
  }

  @Override
  public long insert(final ArticleEntry entry) {
    // Throws if this thread is inside a suspending transaction, where a blocking call like this
    // one is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id that SQLite gives the inserted row.
      final long _result = __insertAdapterOfArticleEntry.insertAndReturnId(entry);
      // This is marked only after the insert returns, so an exception skips it and endTransaction
      // rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final ArticleEntry entry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The number of rows removed, which is 0 if no row has the entry's id.
      final int _total = __deleteAdapterOfArticleEntry.handle(entry);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<ArticleEntry>> loadArticleHistory() {
    // The second argument is the number of bound parameters, which is 0 because the query has
    // none.
    return articlesLive(RoomSQLiteQuery.acquire("SELECT * FROM article WHERE history = 1 ORDER BY seen_date DESC", 0));
  }

  @Override
  public LiveData<List<ArticleEntry>> loadSavedArticles() {
    return articlesLive(RoomSQLiteQuery.acquire("SELECT * FROM article WHERE favorite = 1 ORDER BY id DESC", 0));
  }

  private LiveData<List<ArticleEntry>> articlesLive(final RoomSQLiteQuery _statement) {
    // Observes only the article table. Passing false runs the query without wrapping it in a
    // transaction. The callable reruns on each change to the table while the LiveData is observed.
    return __db.getInvalidationTracker().createLiveData(new String[] {"article"}, false, new Callable<List<ArticleEntry>>() {
      @Override
      public List<ArticleEntry> call() throws Exception {
        // The cursor is not copied and gets no cancellation signal; the finally closes it whatever
        // readArticles does.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readArticles(_cursor);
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
  public int clearArticleHistory() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released after endTransaction in the
    // finally, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearArticleHistory.acquire();
    __db.beginTransaction();
    try {
      // Returns how many history rows were deleted, which is 0 when the history is already empty.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearArticleHistory.release(_stmt);
    }
  }
}
