/*
 * Declares the Room queries on the feed table. Reads fetch all feeds, the feeds of one type as a
 * list or as LiveData, or one feed by id or name. Writes replace a conflicting row, and bulk
 * updates set the status of all rows or of chosen ids. The implementation runs each write in a
 * transaction.
 */
package app.res;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.belmerix.news.lib.data.feed.model.RssFeed;

import java.util.List;

/**
 * The feed table: the built-in, followed (type 2) and trending feeds.
 */
@Dao
public interface RssFeedDao {
  @Query("SELECT * FROM feed")
  List<RssFeed> getAll();

  @Query("SELECT * FROM feed WHERE type = :type")
  List<RssFeed> getFeedsOfType(int type);

  /**
   * Unlike getFeedsOfType, this result reruns whenever the feed table changes.
   */
  @Query("SELECT * FROM feed WHERE type = :type")
  LiveData<List<RssFeed>> getFeeds(int type);

  @Query("SELECT * FROM feed WHERE id = :id")
  RssFeed findById(long id);

  /** 0 when no feed has this name. */
  @Query("SELECT id FROM feed WHERE name = :name")
  long getIdByName(String name);

  @Query("SELECT id FROM feed")
  List<Long> getIds();

  /**
   * REPLACE: a feed that conflicts with an existing row, such as one with the same id, replaces
   * that row; the row id is returned.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  long insert(RssFeed feed);

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  List<Long> insert(List<? extends RssFeed> feeds);

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insertAll(List<? extends RssFeed> feeds);

  @Update
  int update(RssFeed feed);

  @Delete
  int delete(RssFeed feed);

  @Query("UPDATE feed SET status = :status")
  int setAllStatus(int status);

  /**
   * Returns the number of rows whose status changed; ids not in the table are skipped.
   */
  @Query("UPDATE feed SET status = :status WHERE id IN (:ids)")
  int updateStatus(List<Long> ids, int status);
}
