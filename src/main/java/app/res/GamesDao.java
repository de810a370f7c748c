/*
 * Reads all games as LiveData, highest ranking first, and stores a list of games in one call.
 */
package app.res;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.belmerix.launcher3.games.Game;

import java.util.List;

/**
 * The games table.
 */
@Dao
public interface GamesDao {
  @Query("SELECT * FROM games ORDER BY ranking DESC")
  LiveData<List<Game>> queryGames();

  /**
   * A conflicting row is replaced.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insertAll(List<Game> games);
}
