/*
 * Stores and reads news-feed entries in the feed_entry table through a Room database, turning
 * FeedEntry objects into SQL parameters and cursor rows back into FeedEntry objects. Writes open a
 * transaction on the shared RoomDatabase, run one statement and close the transaction, committing
 * only if the statement finished. Deletes reuse compiled statements that must be acquired and
 * released in pairs. Most reads hide entries whose source is marked blocked in news_source, and
 * some also require the owning feed row to exist. Dates pass through DateConverter as longs, and
 * booleans are stored as 1 or 0.
 */
package app.res;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.belmerix.news.lib.data.feed.model.FeedEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Implements FeedEntryDao with direct SQL. Every method except getFeedEntriesLive runs
 * synchronously on the calling thread and returns once its statement or query has finished.
 */
@SuppressWarnings("unchecked")
public final class FeedEntryDaoImpl implements FeedEntryDao {
  /**
   * The single database that all adapters, shared statements, queries and transactions in this
   * class go through. It is handed in once and never replaced.
   */
  public final RoomDatabase __db;

  /**
   * Binds a FeedEntry into the INSERT statement and runs it once per entity. insert uses it only
   * inside its own transaction.
   */
  public final EntityInsertionAdapter<FeedEntry> __insertAdapterOfFeedEntry;

  /**
   * Binds a FeedEntry into the UPDATE statement. Its handle call reports how many rows changed.
   */
  public final EntityDeletionOrUpdateAdapter<FeedEntry> __updateAdapterOfFeedEntry;

  /**
   * One compiled DELETE-by-feed statement that is reused across calls. Each acquire must be
   * matched by a release, or later calls cannot reuse it.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteFeedEntries;

  /**
   * Reusable DELETE that removes one feed's entries fetched before a cutoff. It follows the same
   * acquire and release pairing as the other shared statements.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  /**
   * Reusable DELETE with no filter, used by clear.
   */
  public final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * Reusable DELETE for entries whose feed no longer exists, used by cleanUp.
   */
  public final SharedSQLiteStatement __preparedStmtOfCleanUp;

  /**
   * Only builds the adapters and statement holders. Each SQL string is returned by createQuery
   * when that statement is first needed, not here, so a typo in a query only fails on its first
   * use.
   */
  public FeedEntryDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // Anonymous adapter whose bind and createQuery must stay in step. Positions 1 to 16 in bind
    // correspond to the 16 columns and placeholders in the INSERT text.
    this.__insertAdapterOfFeedEntry = new EntityInsertionAdapter<FeedEntry>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final FeedEntry entity) {
        // Binding positions follow the column order in createQuery(). Adding or moving a column means
        // renumbering here and in the update adapter.
        statement.bindLong(1, entity.id);
        // feedId is a primitive long, so it is bound directly with no null branch. The same holds
        // for id at position 1.
        statement.bindLong(2, entity.feedId);
        // Each nullable text field is bound with bindNull when it is null, because bindString does
        // not accept a null value. A null link is stored as SQL NULL, not as the text "null".
        if (entity.link == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.link);
        }
        if (entity.imageLink == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.imageLink);
        }
        if (entity.author == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.author);
        }
        if (entity.source == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.source);
        }
        if (entity.sourceUrl == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.sourceUrl);
        }
        if (entity.title == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.title);
        }
        if (entity.descriptionRaw == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.descriptionRaw);
        }
        if (entity.descriptionClean == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.descriptionClean);
        }
        // The long produced by DateConverter.toLong is what lands in fetch_date. deleteOlderThan
        // compares that column against a raw long, so callers must pass a cutoff in the same
        // encoding.
        statement.bindLong(11, DateConverter.toLong(entity.fetchDate));
        statement.bindLong(12, DateConverter.toLong(entity.publishDate));
        // Flags are stored as integers: true becomes 1 and false becomes 0. The readers below
        // treat any nonzero value as true.
        final int _tmp_2 = entity.read ? 1 : 0;
        statement.bindLong(13, _tmp_2);
        final int _tmp_3 = entity.seen ? 1 : 0;
        statement.bindLong(14, _tmp_3);
        final int _tmp_4 = entity.clicked ? 1 : 0;
        statement.bindLong(15, _tmp_4);
        final int _tmp_5 = entity.favorite ? 1 : 0;
        statement.bindLong(16, _tmp_5);
      }

      @Override
      public String createQuery() {
        // With OR IGNORE, a row that would break a uniqueness or key constraint is skipped instead
        // of raising an error, so the rest of the batch still goes in. nullif(?, 0) sends an id of
        // 0 as NULL, while an id of 42 is sent as 42.
        return "INSERT OR IGNORE INTO `feed_entry` (`id`,`feedId`,`link`,`image_link`,`author`,`source`,`source_url`,`title`,`description_raw`,`description_clean`,`fetch_date`,`publish_date`,`read`,`seen`,`clicked`,`favorite`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Same field-to-position mapping as the insert adapter, plus one extra position for the WHERE
    // key.
    this.__updateAdapterOfFeedEntry = new EntityDeletionOrUpdateAdapter<FeedEntry>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final FeedEntry entity) {
        // Positions 1 to 16 repeat the insert binding exactly, with the same null handling, date
        // conversion and 1/0 flags.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.feedId);
        if (entity.link == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.link);
        }
        if (entity.imageLink == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.imageLink);
        }
        if (entity.author == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.author);
        }
        if (entity.source == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.source);
        }
        if (entity.sourceUrl == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.sourceUrl);
        }
        if (entity.title == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.title);
        }
        if (entity.descriptionRaw == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.descriptionRaw);
        }
        if (entity.descriptionClean == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.descriptionClean);
        }
        statement.bindLong(11, DateConverter.toLong(entity.fetchDate));
        statement.bindLong(12, DateConverter.toLong(entity.publishDate));
        final int _tmp_2 = entity.read ? 1 : 0;
        statement.bindLong(13, _tmp_2);
        final int _tmp_3 = entity.seen ? 1 : 0;
        statement.bindLong(14, _tmp_3);
        final int _tmp_4 = entity.clicked ? 1 : 0;
        statement.bindLong(15, _tmp_4);
        final int _tmp_5 = entity.favorite ? 1 : 0;
        statement.bindLong(16, _tmp_5);
        // Position 17 is the WHERE key. Because id is bound as both the SET value and the key, an
        // update rewrites every column but never moves a row to a new id. An entity whose id
        // matches no row changes nothing.
        statement.bindLong(17, entity.id);
      }

      @Override
      public String createQuery() {
        // Placeholder order must match the binding positions in bind(), 1 to 16 for SET and 17 for
        // WHERE.
        return "UPDATE OR ABORT `feed_entry` SET `id` = ?,`feedId` = ?,`link` = ?,`image_link` = ?,`author` = ?,`source` = ?,`source_url` = ?,`title` = ?,`description_raw` = ?,`description_clean` = ?,`fetch_date` = ?,`publish_date` = ?,`read` = ?,`seen` = ?,`clicked` = ?,`favorite` = ? WHERE `id` = ?";
      }
    };
    this.__preparedStmtOfDeleteFeedEntries = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every entry of one feed, whatever its read, favorite or clicked flags say.
        final String _query = "DELETE FROM feed_entry WHERE feedId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The first placeholder is the feed id and the second is the cutoff. The test is strict,
        // so a row whose fetch_date equals the cutoff is kept.
        final String _query = "DELETE FROM feed_entry WHERE feedId = ? AND fetch_date < ?";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so this empties the table.
        final String _query = "DELETE FROM feed_entry";
        return _query;
      }
    };
    new AtomicBoolean(false);
    new AtomicBoolean(false);
    this.__preparedStmtOfCleanUp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes entries whose feedId has no matching id in the feed table, meaning entries left
        // behind after their feed row is deleted.
        final String _query = "DELETE FROM feed_entry WHERE feedId NOT IN (SELECT id FROM feed)";
        return _query;
      }
    };
  }

  /**
   * The whole varargs batch runs in one transaction. If any single insert throws,
   * setTransactionSuccessful is never reached and endTransaction rolls back the rows already
   * written in this call. The returned array has one slot per argument, in argument order, and an
   * empty call returns an empty array. A row skipped by OR IGNORE reports -1 in its slot, which is
   * the platform's insert result when no row is written.
   */
  @Override
  public long[] insert(final FeedEntry... entries) {
    // Checked first, so a call made from the wrong transaction context fails before any
    // transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    final long[] _result;
    try {
      _result = __insertAdapterOfFeedEntry.insertAndReturnIdsArray(entries);
      // Reached only after every insert has returned.
      __db.setTransactionSuccessful();
    } finally {
      // Commits if the transaction was marked successful and otherwise rolls back. It runs on both
      // the normal and the exception path.
      __db.endTransaction();
    }
    return _result;
  }

  /**
   * Returns the number of rows the UPDATE changed, so 0 means no row had entry.id. UPDATE OR ABORT
   * throws on a constraint violation. That skips setTransactionSuccessful, and endTransaction then
   * rolls back the change.
   */
  @Override
  public int update(final FeedEntry entry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final int _total = __updateAdapterOfFeedEntry.handle(entry);
      __db.setTransactionSuccessful();
      // The return is inside the try block, but the finally block still runs endTransaction, and
      // therefore commits, before the count reaches the caller.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many entries were deleted. An unknown feedId deletes nothing and returns 0.
   */
  @Override
  public int deleteFeedEntries(final long feedId) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement for this call. The finally block hands it back through
    // release, and the next call can then reuse it instead of compiling the SQL again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFeedEntries.acquire();
    int _argIndex = 1;
    // Parameters are bound before beginTransaction(), so a failed bind leaves it and
    // endTransaction() uncalled.
    _stmt.bindLong(_argIndex, feedId);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows the DELETE removed, and this becomes the
      // method's result.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // The transaction is closed before the statement is released, so the statement returns to
      // reuse only after its work has been committed or rolled back.
      __db.endTransaction();
      // release the shared statement
      __preparedStmtOfDeleteFeedEntries.release(_stmt);
    }
  }

  @Override
  public int deleteOlderThan(final long feedId, final long oldDate) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
    int _argIndex = 1;
    // The binding order must match the placeholders: feedId comes first and oldDate second.
    // Swapping them would delete by the wrong columns without raising any error.
    _stmt.bindLong(_argIndex, feedId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, oldDate);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // release the shared statement
      __preparedStmtOfDeleteOlderThan.release(_stmt);
    }
  }

  @Override
  public int clear() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    final int _result;
    try {
      _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } catch (Throwable _e) {
      // On failure the transaction is ended without being marked successful, so the delete is
      // rolled back. The statement is released before the error propagates.
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
      // The original Throwable is rethrown unchanged. Precise rethrow allows this without a throws
      // clause because nothing in the try block throws a checked exception.
      throw _e;
    }
    // On success the transaction commits first and the statement is released afterward, in the
    // same order as the failure path.
    __db.endTransaction();
    // release the shared statement
    __preparedStmtOfClear.release(_stmt);
    return _result;
  }

  @Override
  public int cleanUp() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfCleanUp.acquire();
    __db.beginTransaction();
    final int _result;
    try {
      _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } catch (Throwable _e) {
      __db.endTransaction();
      __preparedStmtOfCleanUp.release(_stmt);
      throw _e;
    }
    __db.endTransaction();
    // release the shared statement
    __preparedStmtOfCleanUp.release(_stmt);
    return _result;
  }

  @Override
  public List<FeedEntry> findByFeedId(final long feedId) {
    // Selects one feed's entries, newest first by the stored publish_date value, and hides those
    // from sources with blocked = 1. In SQL, NULL NOT IN a non-empty list is not true, so an entry
    // with a NULL source is hidden whenever at least one source is blocked.
    final String _sql = "SELECT * FROM feed_entry WHERE feedId = ? AND source NOT IN (SELECT name FROM news_source WHERE blocked = 1) ORDER BY publish_date DESC";
    // Takes a pooled query object with one argument slot. The finally block returns it with
    // release after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, feedId);
    __db.assertNotSuspendingTransaction();
    // Runs the query outside any transaction, and the cursor is read directly in this method.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow fails
      // right away if a column is renamed or dropped, rather than letting the loop read the wrong
      // data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedId");
      final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
      final int _cursorIndexOfImageLink = CursorUtil.getColumnIndexOrThrow(_cursor, "image_link");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfSourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "source_url");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescriptionRaw = CursorUtil.getColumnIndexOrThrow(_cursor, "description_raw");
      final int _cursorIndexOfDescriptionClean = CursorUtil.getColumnIndexOrThrow(_cursor, "description_clean");
      final int _cursorIndexOfFetchDate = CursorUtil.getColumnIndexOrThrow(_cursor, "fetch_date");
      final int _cursorIndexOfPublishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publish_date");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfIsSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final int _cursorIndexOfIsClicked = CursorUtil.getColumnIndexOrThrow(_cursor, "clicked");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      // getCount presizes the list. When no rows match, the method returns an empty list, never
      // null.
      final List<FeedEntry> _result = new ArrayList<FeedEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FeedEntry _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpFeedId;
        _tmpFeedId = _cursor.getLong(_cursorIndexOfFeedId);
        final String _tmpLink;
        // Each nullable text column is checked with isNull before getString, so SQL NULL becomes a
        // Java null rather than some converted value.
        if (_cursor.isNull(_cursorIndexOfLink)) {
          _tmpLink = null;
        } else {
          _tmpLink = _cursor.getString(_cursorIndexOfLink);
        }
        final String _tmpImageLink;
        if (_cursor.isNull(_cursorIndexOfImageLink)) {
          _tmpImageLink = null;
        } else {
          _tmpImageLink = _cursor.getString(_cursorIndexOfImageLink);
        }
        final String _tmpAuthor;
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _tmpAuthor = null;
        } else {
          _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        }
        final String _tmpSource;
        if (_cursor.isNull(_cursorIndexOfSource)) {
          _tmpSource = null;
        } else {
          _tmpSource = _cursor.getString(_cursorIndexOfSource);
        }
        final String _tmpSourceUrl;
        if (_cursor.isNull(_cursorIndexOfSourceUrl)) {
          _tmpSourceUrl = null;
        } else {
          _tmpSourceUrl = _cursor.getString(_cursorIndexOfSourceUrl);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpDescriptionRaw;
        if (_cursor.isNull(_cursorIndexOfDescriptionRaw)) {
          _tmpDescriptionRaw = null;
        } else {
          _tmpDescriptionRaw = _cursor.getString(_cursorIndexOfDescriptionRaw);
        }
        final String _tmpDescriptionClean;
        if (_cursor.isNull(_cursorIndexOfDescriptionClean)) {
          _tmpDescriptionClean = null;
        } else {
          _tmpDescriptionClean = _cursor.getString(_cursorIndexOfDescriptionClean);
        }
        final Date _tmpFetchDate;
        // Both dates are read as longs and turned back into Date objects by DateConverter.toDate,
        // the reverse of the conversion used when binding.
        _tmpFetchDate = DateConverter.toDate(_cursor.getLong(_cursorIndexOfFetchDate));
        final Date _tmpPublishDate;
        _tmpPublishDate = DateConverter.toDate(_cursor.getLong(_cursorIndexOfPublishDate));
        final boolean _tmpRead;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsRead);
        // Any nonzero stored value reads as true, so 1 or 2 both give read == true and only 0
        // gives false.
        _tmpRead = _tmp_4 != 0;
        final boolean _tmpSeen;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsSeen);
        _tmpSeen = _tmp_5 != 0;
        final boolean _tmpClicked;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsClicked);
        _tmpClicked = _tmp_6 != 0;
        final boolean _tmpFavorite;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpFavorite = _tmp_7 != 0;
        // The arguments follow FeedEntry's constructor order, which is also the order the adapters
        // use for binding. Reordering fields there means updating every construction site in this
        // class.
        _item = new FeedEntry(_tmpId,_tmpFeedId,_tmpLink,_tmpImageLink,_tmpAuthor,_tmpSource,_tmpSourceUrl,_tmpTitle,_tmpDescriptionRaw,_tmpDescriptionClean,_tmpFetchDate,_tmpPublishDate,_tmpRead,_tmpSeen,_tmpClicked,_tmpFavorite);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to the pool. This runs even when
      // reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same SQL and row mapping as findByFeedId, but returns LiveData. Room reruns the
   * callable whenever feed_entry or news_source changes, so blocking a source or inserting an
   * entry causes a fresh list to be emitted.
   */
  public LiveData<List<FeedEntry>> getFeedEntriesLive(final long feedId) {
    final String _sql = "SELECT * FROM feed_entry WHERE feedId = ? AND source NOT IN (SELECT name FROM news_source WHERE blocked = 1) ORDER BY publish_date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound once here. Every later rerun reuses this statement with the same feedId, so a
    // different feed needs a new LiveData.
    _statement.bindLong(_argIndex, feedId);
    // Only these two tables trigger a rerun, and they are exactly the tables the SQL reads. The
    // false flag means each run executes outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"feed_entry",
        "news_source"}, false, new Callable<List<FeedEntry>>() {
      @Override
      public List<FeedEntry> call() throws Exception {
        // Each run opens and closes its own cursor but keeps _statement, since the statement must
        // survive for every later rerun.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedId");
          final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
          final int _cursorIndexOfImageLink = CursorUtil.getColumnIndexOrThrow(_cursor, "image_link");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfSourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "source_url");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescriptionRaw = CursorUtil.getColumnIndexOrThrow(_cursor, "description_raw");
          final int _cursorIndexOfDescriptionClean = CursorUtil.getColumnIndexOrThrow(_cursor, "description_clean");
          final int _cursorIndexOfFetchDate = CursorUtil.getColumnIndexOrThrow(_cursor, "fetch_date");
          final int _cursorIndexOfPublishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publish_date");
          final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
          final int _cursorIndexOfIsSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
          final int _cursorIndexOfIsClicked = CursorUtil.getColumnIndexOrThrow(_cursor, "clicked");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
          // Like the synchronous version, each run produces a list, possibly empty, never null.
          final List<FeedEntry> _result = new ArrayList<FeedEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FeedEntry _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpFeedId;
            _tmpFeedId = _cursor.getLong(_cursorIndexOfFeedId);
            final String _tmpLink;
            if (_cursor.isNull(_cursorIndexOfLink)) {
              _tmpLink = null;
            } else {
              _tmpLink = _cursor.getString(_cursorIndexOfLink);
            }
            final String _tmpImageLink;
            if (_cursor.isNull(_cursorIndexOfImageLink)) {
              _tmpImageLink = null;
            } else {
              _tmpImageLink = _cursor.getString(_cursorIndexOfImageLink);
            }
            final String _tmpAuthor;
            if (_cursor.isNull(_cursorIndexOfAuthor)) {
              _tmpAuthor = null;
            } else {
              _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            }
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            final String _tmpSourceUrl;
            if (_cursor.isNull(_cursorIndexOfSourceUrl)) {
              _tmpSourceUrl = null;
            } else {
              _tmpSourceUrl = _cursor.getString(_cursorIndexOfSourceUrl);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpDescriptionRaw;
            if (_cursor.isNull(_cursorIndexOfDescriptionRaw)) {
              _tmpDescriptionRaw = null;
            } else {
              _tmpDescriptionRaw = _cursor.getString(_cursorIndexOfDescriptionRaw);
            }
            final String _tmpDescriptionClean;
            if (_cursor.isNull(_cursorIndexOfDescriptionClean)) {
              _tmpDescriptionClean = null;
            } else {
              _tmpDescriptionClean = _cursor.getString(_cursorIndexOfDescriptionClean);
            }
            final Date _tmpFetchDate;
            _tmpFetchDate = DateConverter.toDate(_cursor.getLong(_cursorIndexOfFetchDate));
            final Date _tmpPublishDate;
            _tmpPublishDate = DateConverter.toDate(_cursor.getLong(_cursorIndexOfPublishDate));
            final boolean _tmpRead;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsRead);
            _tmpRead = _tmp_4 != 0;
            final boolean _tmpSeen;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsSeen);
            _tmpSeen = _tmp_5 != 0;
            final boolean _tmpClicked;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsClicked);
            _tmpClicked = _tmp_6 != 0;
            final boolean _tmpFavorite;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpFavorite = _tmp_7 != 0;
            _item = new FeedEntry(_tmpId,_tmpFeedId,_tmpLink,_tmpImageLink,_tmpAuthor,_tmpSource,_tmpSourceUrl,_tmpTitle,_tmpDescriptionRaw,_tmpDescriptionClean,_tmpFetchDate,_tmpPublishDate,_tmpRead,_tmpSeen,_tmpClicked,_tmpFavorite);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // The pooled statement is returned here, when the callable itself is collected, rather
        // than after each run. Releasing it earlier would break the next rerun.
        _statement.release();
      }
    });
  }

  @Override
  public FeedEntry getLatest(final Date publishDate) {
    // Picks one unread, unseen entry published at or after the given date, from a source that is
    // neither blocked nor excluded and from a feed that still exists. ORDER BY RANDOM() with LIMIT
    // 1 means two calls can return different rows from the same data.
    final String _sql = "SELECT * FROM feed_entry WHERE read = 0 AND seen = 0 AND publish_date >= ? AND source NOT IN (SELECT name FROM news_source WHERE blocked = 1 OR excluded = 1) AND feedId IN (SELECT id FROM feed) ORDER BY RANDOM() LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The cutoff goes through the same DateConverter.toLong used when storing publish_date, so the
    // >= comparison works on matching encodings. The bound is inclusive.
    _statement.bindLong(_argIndex, DateConverter.toLong(publishDate));
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedId");
      final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
      final int _cursorIndexOfImageLink = CursorUtil.getColumnIndexOrThrow(_cursor, "image_link");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfSourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "source_url");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescriptionRaw = CursorUtil.getColumnIndexOrThrow(_cursor, "description_raw");
      final int _cursorIndexOfDescriptionClean = CursorUtil.getColumnIndexOrThrow(_cursor, "description_clean");
      final int _cursorIndexOfFetchDate = CursorUtil.getColumnIndexOrThrow(_cursor, "fetch_date");
      final int _cursorIndexOfPublishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publish_date");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfIsSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final int _cursorIndexOfIsClicked = CursorUtil.getColumnIndexOrThrow(_cursor, "clicked");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      final FeedEntry _result;
      // moveToFirst is false when no row qualifies, and the method then returns null instead of
      // throwing.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpFeedId;
        _tmpFeedId = _cursor.getLong(_cursorIndexOfFeedId);
        final String _tmpLink;
        if (_cursor.isNull(_cursorIndexOfLink)) {
          _tmpLink = null;
        } else {
          _tmpLink = _cursor.getString(_cursorIndexOfLink);
        }
        final String _tmpImageLink;
        if (_cursor.isNull(_cursorIndexOfImageLink)) {
          _tmpImageLink = null;
        } else {
          _tmpImageLink = _cursor.getString(_cursorIndexOfImageLink);
        }
        final String _tmpAuthor;
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _tmpAuthor = null;
        } else {
          _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        }
        final String _tmpSource;
        if (_cursor.isNull(_cursorIndexOfSource)) {
          _tmpSource = null;
        } else {
          _tmpSource = _cursor.getString(_cursorIndexOfSource);
        }
        final String _tmpSourceUrl;
        if (_cursor.isNull(_cursorIndexOfSourceUrl)) {
          _tmpSourceUrl = null;
        } else {
          _tmpSourceUrl = _cursor.getString(_cursorIndexOfSourceUrl);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpDescriptionRaw;
        if (_cursor.isNull(_cursorIndexOfDescriptionRaw)) {
          _tmpDescriptionRaw = null;
        } else {
          _tmpDescriptionRaw = _cursor.getString(_cursorIndexOfDescriptionRaw);
        }
        final String _tmpDescriptionClean;
        if (_cursor.isNull(_cursorIndexOfDescriptionClean)) {
          _tmpDescriptionClean = null;
        } else {
          _tmpDescriptionClean = _cursor.getString(_cursorIndexOfDescriptionClean);
        }
        final Date _tmpFetchDate;
        _tmpFetchDate = DateConverter.toDate(_cursor.getLong(_cursorIndexOfFetchDate));
        final Date _tmpPublishDate;
        _tmpPublishDate = DateConverter.toDate(_cursor.getLong(_cursorIndexOfPublishDate));
        final boolean _tmpRead;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpRead = _tmp_5 != 0;
        final boolean _tmpSeen;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsSeen);
        _tmpSeen = _tmp_6 != 0;
        final boolean _tmpClicked;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsClicked);
        _tmpClicked = _tmp_7 != 0;
        final boolean _tmpFavorite;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpFavorite = _tmp_8 != 0;
        _result = new FeedEntry(_tmpId,_tmpFeedId,_tmpLink,_tmpImageLink,_tmpAuthor,_tmpSource,_tmpSourceUrl,_tmpTitle,_tmpDescriptionRaw,_tmpDescriptionClean,_tmpFetchDate,_tmpPublishDate,_tmpRead,_tmpSeen,_tmpClicked,_tmpFavorite);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FeedEntry findRandomEntryWithImage(final Date publishDate) {
    // Same filters as getLatest, plus a non-null image_link.
    final String _sql = "SELECT * FROM feed_entry WHERE image_link IS NOT NULL AND read = 0 AND seen = 0 AND publish_date >= ? AND source NOT IN (SELECT name FROM news_source WHERE blocked = 1 OR excluded = 1) AND feedId IN (SELECT id FROM feed) ORDER BY RANDOM() LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The date is converted exactly as in getLatest. Only the extra image_link condition in the
    // SQL differs.
    _statement.bindLong(_argIndex, DateConverter.toLong(publishDate));
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedId");
      final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
      final int _cursorIndexOfImageLink = CursorUtil.getColumnIndexOrThrow(_cursor, "image_link");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfSourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "source_url");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescriptionRaw = CursorUtil.getColumnIndexOrThrow(_cursor, "description_raw");
      final int _cursorIndexOfDescriptionClean = CursorUtil.getColumnIndexOrThrow(_cursor, "description_clean");
      final int _cursorIndexOfFetchDate = CursorUtil.getColumnIndexOrThrow(_cursor, "fetch_date");
      final int _cursorIndexOfPublishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publish_date");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfIsSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final int _cursorIndexOfIsClicked = CursorUtil.getColumnIndexOrThrow(_cursor, "clicked");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      final FeedEntry _result;
      // The result is null when no unread, unseen entry with an image meets the filters, including
      // when every candidate's source is excluded.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpFeedId;
        _tmpFeedId = _cursor.getLong(_cursorIndexOfFeedId);
        final String _tmpLink;
        if (_cursor.isNull(_cursorIndexOfLink)) {
          _tmpLink = null;
        } else {
          _tmpLink = _cursor.getString(_cursorIndexOfLink);
        }
        final String _tmpImageLink;
        if (_cursor.isNull(_cursorIndexOfImageLink)) {
          _tmpImageLink = null;
        } else {
          _tmpImageLink = _cursor.getString(_cursorIndexOfImageLink);
        }
        final String _tmpAuthor;
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _tmpAuthor = null;
        } else {
          _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        }
        final String _tmpSource;
        if (_cursor.isNull(_cursorIndexOfSource)) {
          _tmpSource = null;
        } else {
          _tmpSource = _cursor.getString(_cursorIndexOfSource);
        }
        final String _tmpSourceUrl;
        if (_cursor.isNull(_cursorIndexOfSourceUrl)) {
          _tmpSourceUrl = null;
        } else {
          _tmpSourceUrl = _cursor.getString(_cursorIndexOfSourceUrl);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpDescriptionRaw;
        if (_cursor.isNull(_cursorIndexOfDescriptionRaw)) {
          _tmpDescriptionRaw = null;
        } else {
          _tmpDescriptionRaw = _cursor.getString(_cursorIndexOfDescriptionRaw);
        }
        final String _tmpDescriptionClean;
        if (_cursor.isNull(_cursorIndexOfDescriptionClean)) {
          _tmpDescriptionClean = null;
        } else {
          _tmpDescriptionClean = _cursor.getString(_cursorIndexOfDescriptionClean);
        }
        final Date _tmpFetchDate;
        _tmpFetchDate = DateConverter.toDate(_cursor.getLong(_cursorIndexOfFetchDate));
        final Date _tmpPublishDate;
        _tmpPublishDate = DateConverter.toDate(_cursor.getLong(_cursorIndexOfPublishDate));
        final boolean _tmpRead;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpRead = _tmp_5 != 0;
        final boolean _tmpSeen;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsSeen);
        _tmpSeen = _tmp_6 != 0;
        final boolean _tmpClicked;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsClicked);
        _tmpClicked = _tmp_7 != 0;
        final boolean _tmpFavorite;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpFavorite = _tmp_8 != 0;
        _result = new FeedEntry(_tmpId,_tmpFeedId,_tmpLink,_tmpImageLink,_tmpAuthor,_tmpSource,_tmpSourceUrl,_tmpTitle,_tmpDescriptionRaw,_tmpDescriptionClean,_tmpFetchDate,_tmpPublishDate,_tmpRead,_tmpSeen,_tmpClicked,_tmpFavorite);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns up to limit random entries of one feed that have an image, are unread and unseen, are
   * published at or after the date, and come from a source that is neither blocked nor excluded.
   * If the feed row itself is gone, the IN check returns an empty list even when entries remain.
   * For example, limit 5 with 3 matches gives 3 entries in random order, and limit 0 gives an
   * empty list.
   */
  @Override
  public List<FeedEntry> getEntries(final long feedId, final Date publishDate,
      final int limit) {
    final String _sql = "SELECT * FROM feed_entry WHERE image_link IS NOT NULL AND read = 0 AND seen = 0 AND feedId = ? AND publish_date >= ? AND source NOT IN (SELECT name FROM news_source WHERE blocked = 1 OR excluded = 1) AND feedId IN (SELECT id FROM feed) ORDER BY RANDOM() LIMIT ?";
    // There are three argument slots, bound in placeholder order: the feed id, the date cutoff,
    // and the row limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, feedId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, DateConverter.toLong(publishDate));
    _argIndex = 3;
    // The int limit is widened to long for binding. In SQLite a negative LIMIT means no upper
    // bound.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedId");
      final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
      final int _cursorIndexOfImageLink = CursorUtil.getColumnIndexOrThrow(_cursor, "image_link");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfSourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "source_url");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescriptionRaw = CursorUtil.getColumnIndexOrThrow(_cursor, "description_raw");
      final int _cursorIndexOfDescriptionClean = CursorUtil.getColumnIndexOrThrow(_cursor, "description_clean");
      final int _cursorIndexOfFetchDate = CursorUtil.getColumnIndexOrThrow(_cursor, "fetch_date");
      final int _cursorIndexOfPublishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publish_date");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfIsSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final int _cursorIndexOfIsClicked = CursorUtil.getColumnIndexOrThrow(_cursor, "clicked");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      // The list is presized from the cursor, so its length never exceeds limit when limit is zero
      // or more.
      final List<FeedEntry> _result = new ArrayList<FeedEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FeedEntry _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpFeedId;
        _tmpFeedId = _cursor.getLong(_cursorIndexOfFeedId);
        final String _tmpLink;
        if (_cursor.isNull(_cursorIndexOfLink)) {
          _tmpLink = null;
        } else {
          _tmpLink = _cursor.getString(_cursorIndexOfLink);
        }
        final String _tmpImageLink;
        if (_cursor.isNull(_cursorIndexOfImageLink)) {
          _tmpImageLink = null;
        } else {
          _tmpImageLink = _cursor.getString(_cursorIndexOfImageLink);
        }
        final String _tmpAuthor;
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _tmpAuthor = null;
        } else {
          _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        }
        final String _tmpSource;
        if (_cursor.isNull(_cursorIndexOfSource)) {
          _tmpSource = null;
        } else {
          _tmpSource = _cursor.getString(_cursorIndexOfSource);
        }
        final String _tmpSourceUrl;
        if (_cursor.isNull(_cursorIndexOfSourceUrl)) {
          _tmpSourceUrl = null;
        } else {
          _tmpSourceUrl = _cursor.getString(_cursorIndexOfSourceUrl);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpDescriptionRaw;
        if (_cursor.isNull(_cursorIndexOfDescriptionRaw)) {
          _tmpDescriptionRaw = null;
        } else {
          _tmpDescriptionRaw = _cursor.getString(_cursorIndexOfDescriptionRaw);
        }
        final String _tmpDescriptionClean;
        if (_cursor.isNull(_cursorIndexOfDescriptionClean)) {
          _tmpDescriptionClean = null;
        } else {
          _tmpDescriptionClean = _cursor.getString(_cursorIndexOfDescriptionClean);
        }
        final Date _tmpFetchDate;
        _tmpFetchDate = DateConverter.toDate(_cursor.getLong(_cursorIndexOfFetchDate));
        final Date _tmpPublishDate;
        _tmpPublishDate = DateConverter.toDate(_cursor.getLong(_cursorIndexOfPublishDate));
        final boolean _tmpRead;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpRead = _tmp_5 != 0;
        final boolean _tmpSeen;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsSeen);
        _tmpSeen = _tmp_6 != 0;
        final boolean _tmpClicked;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsClicked);
        _tmpClicked = _tmp_7 != 0;
        final boolean _tmpFavorite;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpFavorite = _tmp_8 != 0;
        _item = new FeedEntry(_tmpId,_tmpFeedId,_tmpLink,_tmpImageLink,_tmpAuthor,_tmpSource,_tmpSourceUrl,_tmpTitle,_tmpDescriptionRaw,_tmpDescriptionClean,_tmpFetchDate,_tmpPublishDate,_tmpRead,_tmpSeen,_tmpClicked,_tmpFavorite);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the ids of feeds that have clicked entries, ordered from most to fewest clicks. For
   * example, feed 2 with 9 clicked entries and feed 7 with 4 gives [2, 7]. Feeds with no clicked
   * entry are absent, and feeds with equal counts come back in no guaranteed order.
   */
  @Override
  public long[] getIds() {
    // WHERE clicked = 1 runs before grouping, so count(clicked) here counts clicked rows per feed.
    final String _sql = "SELECT feedId, count(clicked) AS count FROM feed_entry WHERE clicked = 1 GROUP BY feedId ORDER BY count DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The array is sized from getCount, so each cursor row fills exactly one slot. An empty
      // result gives a zero-length array.
      final long[] _result = new long[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final long _item;
        // Column 0 is feedId. The count column is used only for ordering and is never read.
        _item = _cursor.getLong(0);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns null both when no entry has this id and when its link is NULL, so a caller cannot tell
   * the two cases apart from the result.
   */
  @Override
  public String getLink(final long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT link FROM feed_entry WHERE id = ?", 1);
    _statement.bindLong(1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The && stops early, so isNull is never called on an empty cursor. The cursor is closed and
      // the query released in finally, after the string has been read.
      return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getString(0) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
