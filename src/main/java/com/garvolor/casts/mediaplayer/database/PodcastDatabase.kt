package com.garvolor.casts.mediaplayer.database

import androidx.room.Database
import androidx.room.RoomDatabase
import app.res.PodcastDao

/**
 * The podcasts that the user follows, the news podcasts and the episode that played last.
 */
@Database(entities = [FollowedPodcast::class, NewsPodcast::class, LastPlayedEpisode::class], version = 7)
abstract class PodcastDatabase : RoomDatabase() {

    abstract fun podcastDao(): PodcastDao
}
