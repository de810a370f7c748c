package app.res

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.garvolor.casts.mediaplayer.database.FollowedPodcast
import com.garvolor.casts.mediaplayer.database.LastPlayedEpisode
import com.garvolor.casts.mediaplayer.database.NewsPodcast
import kotlinx.coroutines.flow.Flow

/**
 * The tables of PodcastDatabase.
 */
@Dao
interface PodcastDao {
    @Query("SELECT * FROM followed_podcasts ORDER BY followed_date DESC")
    suspend fun getFollowedPodcasts(): List<FollowedPodcast>

    @Query("SELECT * FROM followed_podcasts ORDER BY followed_date DESC")
    fun observeFollowedPodcasts(): Flow<List<FollowedPodcast>>

    @Query("SELECT * FROM followed_podcasts WHERE id = :id")
    fun getFollowedPodcast(id: String): Flow<FollowedPodcast?>

    @Query("SELECT COUNT(*) FROM followed_podcasts WHERE id = :id")
    suspend fun getFollowedCount(id: String): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFollowedPodcast(podcast: FollowedPodcast)

    @Query("DELETE FROM followed_podcasts WHERE id = :id")
    suspend fun deleteFollowedPodcast(id: String)

    /** The podcast's newest episode date becomes its last seen one. */
    @Query("UPDATE followed_podcasts SET last_seen = updated WHERE id = :id")
    suspend fun updatePodcastLastSeen(id: String)

    /** The same for the podcast's row among the news podcasts. */
    @Query("UPDATE news_podcasts SET last_seen = updated WHERE id = :id")
    suspend fun updateEpisodesLastSeen(id: String)

    @Query("UPDATE followed_podcasts SET notif = :enabled WHERE id = :id")
    suspend fun setNotificationsEnabled(id: String, enabled: Boolean)

    @Query("SELECT * FROM last_podcast_episode LIMIT 1")
    fun observeLastEpisode(): Flow<LastPlayedEpisode?>

    /** The table's one row (its id is fixed), replaced by each episode that plays. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveLastEpisode(episode: LastPlayedEpisode)

    @Query("SELECT * FROM news_podcasts")
    suspend fun getNewsPodcasts(): List<NewsPodcast>

    @Query("DELETE FROM news_podcasts")
    suspend fun deleteNewsPodcasts()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertNewsPodcasts(podcasts: List<NewsPodcast>)

    /** The directory's news podcasts in place of the stored ones. */
    @Transaction
    suspend fun replaceNewsPodcasts(podcasts: List<NewsPodcast>) {
        deleteNewsPodcasts()
        insertNewsPodcasts(podcasts)
    }
}
