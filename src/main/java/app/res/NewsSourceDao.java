package app.res;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.belmerix.news.lib.data.feed.model.NewsSource;

import java.util.List;

/**
 * The news_source table: sources that the user blocked or excluded, one row per source name.
 */
@Dao
public interface NewsSourceDao {
  /** Stores the source, replacing the row of the same name. */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  long insert(NewsSource source);

  @Query("SELECT * FROM news_source WHERE name = :name")
  NewsSource findByName(String name);

  @Query("SELECT * FROM news_source")
  LiveData<List<NewsSource>> allSources();

  @Query("SELECT * FROM news_source WHERE blocked = 1")
  LiveData<List<NewsSource>> blockedSources();

  /** The sources of the stored articles and the stored sources, by name, blocked ones left out. */
  @Query("SELECT * FROM news_source WHERE blocked = 0 UNION SELECT source, MAX(source_url), 0, 0 FROM feed_entry WHERE source IS NOT NULL AND source <> '' AND source NOT IN (SELECT name FROM news_source) GROUP BY source ORDER BY name")
  List<NewsSource> unblockedSources();
}
