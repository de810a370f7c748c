package app.res;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.belmerix.news.lib.data.user.model.ArticleEntry;

import java.util.List;

/**
 * The article table of user.db: the read history (history = 1) and the saved articles
 * (favorite = 1).
 */
@Dao
public interface ArticleDao {
  /** Saves the entry; the row of the same link, history and favorite is replaced. */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  long insert(ArticleEntry entry);

  @Delete
  int delete(ArticleEntry entry);

  @Query("SELECT * FROM article WHERE history = 1 ORDER BY seen_date DESC")
  LiveData<List<ArticleEntry>> loadArticleHistory();

  @Query("SELECT * FROM article WHERE favorite = 1 ORDER BY id DESC")
  LiveData<List<ArticleEntry>> loadSavedArticles();

  @Query("DELETE FROM article WHERE history = 1")
  int clearArticleHistory();
}
