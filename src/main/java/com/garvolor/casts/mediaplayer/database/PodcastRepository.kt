package com.garvolor.casts.mediaplayer.database

import android.content.Context
import androidx.room.Room
import app.res.PodcastDao

/**
 * The podcast tables of [PodcastDatabase]; the followed podcasts and the last played episode are
 * both in its one DAO.
 */
class PodcastRepository(database: PodcastDatabase) {
    val podcastDao: PodcastDao = database.podcastDao()

    companion object {
        @Volatile
        var instance: PodcastRepository? = null

        @JvmStatic
        fun getInstance(context: Context): PodcastRepository = instance ?: synchronized(this) {
            instance ?: PodcastRepository(
                Room.databaseBuilder(context.applicationContext, PodcastDatabase::class.java, "podcasts.db")
                    .fallbackToDestructiveMigration()
                    .build()
            ).also { instance = it }
        }
    }
}
