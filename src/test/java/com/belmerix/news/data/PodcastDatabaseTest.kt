/*
 * Exercises PodcastDatabase's dao on an in-memory database: lookup by id, the follow count, the
 * list order, the notifications flag and copying the latest pubDate into lastSeenPubDate.
 */
package com.belmerix.news.data

import androidx.room.Room
import com.garvolor.casts.mediaplayer.database.FollowedPodcast
import com.garvolor.casts.mediaplayer.database.PodcastDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class PodcastDatabaseTest {

    @Test
    fun followedPodcasts() = runBlocking {
        // One inline executor serves both queries and transactions, so every dao call and flow
        // completes on the runBlocking thread.
        val direct = Executor { it.run() }
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), PodcastDatabase::class.java)
            .allowMainThreadQueries().setQueryExecutor(direct).setTransactionExecutor(direct).build()
        val dao = db.podcastDao()
        // For an id that was never followed, the flow's first value is null.
        assertNull(dao.getFollowedPodcast("p1").first())
        dao.insertFollowedPodcast(FollowedPodcast("p1", "Daily", "News Co", "https://example.org/feed",
            "https://example.org/i.png", "https://example.org/a.png", pubDate = "2", lastSeenPubDate = "1", followedDate = 10))
        dao.insertFollowedPodcast(FollowedPodcast("p2", "Weekly", null, "https://example.org/feed2",
            "https://example.org/i2.png", "https://example.org/a2.png", followedDate = 20))
        assertEquals(1, dao.getFollowedCount("p1"))
        // p2, followed at 20, comes before p1, followed at 10, so the list is ordered newest
        // follow first.
        assertEquals(listOf("p2", "p1"), dao.getFollowedPodcasts().map { it.id })
        dao.setNotificationsEnabled("p1", true)
        // updatePodcastLastSeen moves p1's lastSeenPubDate from "1" to its pubDate "2", which the
        // assertion below checks.
        dao.updatePodcastLastSeen("p1")
        val p1 = dao.getFollowedPodcast("p1").first()!!
        assertTrue(p1.notificationsEnabled)
        assertEquals("2", p1.lastSeenPubDate)
        db.close()
    }
}
