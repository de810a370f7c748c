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
}
