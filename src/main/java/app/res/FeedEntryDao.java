/*
 * Room queries over feed_entry that also read feed and news_source. Deletes work per feed, by
 * fetch age, on all rows, or on entries whose feed row is gone, and reads drop blocked sources.
 * The random picks further require unread, unseen entries published on or after a date, from
 * sources neither blocked nor excluded, in feeds that still exist.
 */
package app.res;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.belmerix.news.lib.data.feed.model.FeedEntry;

import java.util.Date;
import java.util.List;

/**
 * The feed_entry queries under the names that their callers call; FeedEntryDaoImpl implements
 * them.
 */
@Dao
public interface FeedEntryDao {
  /**
   * Conflicting entries are skipped, and their slots in the returned id array hold -1.
   */
  @Insert(onConflict = OnConflictStrategy.IGNORE)
  long[] insert(FeedEntry... entries);

  @Update
  int update(FeedEntry entry);

  @Query("DELETE FROM feed_entry WHERE feedId = :feedId")
  int deleteFeedEntries(long feedId);

  /**
   * Age is judged by fetch_date, not publish_date, and only within the given feed.
   */
  @Query("DELETE FROM feed_entry WHERE feedId = :feedId AND fetch_date < :oldDate")
  int deleteOlderThan(long feedId, long oldDate);

  @Query("DELETE FROM feed_entry")
  int clear();

  @Query("DELETE FROM feed_entry WHERE feedId NOT IN (SELECT id FROM feed)")
  int cleanUp();

  /**
   * Excluded sources still show here; only blocked ones are dropped.
   */
  @Query("SELECT * FROM feed_entry WHERE feedId = :feedId AND source NOT IN (SELECT name FROM news_source WHERE blocked = 1) ORDER BY publish_date DESC")
  List<FeedEntry> findByFeedId(long feedId);

  @Query("SELECT * FROM feed_entry WHERE read = 0 AND seen = 0 AND publish_date >= :publishDate AND source NOT IN (SELECT name FROM news_source WHERE blocked = 1 OR excluded = 1) AND feedId IN (SELECT id FROM feed) ORDER BY RANDOM() LIMIT 1")
  FeedEntry getLatest(Date publishDate);

  @Query("SELECT * FROM feed_entry WHERE image_link IS NOT NULL AND read = 0 AND seen = 0 AND publish_date >= :publishDate AND source NOT IN (SELECT name FROM news_source WHERE blocked = 1 OR excluded = 1) AND feedId IN (SELECT id FROM feed) ORDER BY RANDOM() LIMIT 1")
  FeedEntry findRandomEntryWithImage(Date publishDate);

  @Query("SELECT * FROM feed_entry WHERE image_link IS NOT NULL AND read = 0 AND seen = 0 AND feedId = :feedId AND publish_date >= :publishDate AND source NOT IN (SELECT name FROM news_source WHERE blocked = 1 OR excluded = 1) AND feedId IN (SELECT id FROM feed) ORDER BY RANDOM() LIMIT :limit")
  List<FeedEntry> getEntries(long feedId, Date publishDate, int limit);

  /** Feed ids, most clicked first. */
  @Query("SELECT feedId, count(clicked) AS count FROM feed_entry WHERE clicked = 1 GROUP BY feedId ORDER BY count DESC")
  long[] getIds();

  /**
   * Null when no entry has this id; FeedRepository.dismiss then stops.
   */
  @Query("SELECT link FROM feed_entry WHERE id = :id")
  String getLink(long id);
}
