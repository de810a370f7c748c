package app.res;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.belmerix.news.lib.data.user.model.NewsNotification;

import java.util.List;

/**
 * The notification table of user.db: the notifications that the app received.
 */
@Dao
public interface NewsNotificationDao {
  /** A second notification of the same type and link is rejected. */
  @Insert
  long insert(NewsNotification notification);

  @Query("SELECT * FROM notification ORDER BY posted_at DESC")
  LiveData<List<NewsNotification>> getAll();

  /** Marks the notification of this type and link as dismissed. */
  @Query("UPDATE notification SET dismissed = 1 WHERE type = :type AND link = :link")
  int dismiss(String type, String link);
}
