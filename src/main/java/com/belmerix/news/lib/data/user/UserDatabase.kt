package com.belmerix.news.lib.data.user

import androidx.room.Database
import androidx.room.RoomDatabase
import app.res.ArticleDao
import app.res.NewsNotificationDao
import com.belmerix.news.lib.data.user.model.ArticleEntry
import com.belmerix.news.lib.data.user.model.NewsNotification

/**
 * user.db: the articles that the user read (history) or saved (favorite), and the notifications
 * that the app received.
 */
@Database(entities = [ArticleEntry::class, NewsNotification::class], version = 6)
abstract class UserDatabase : RoomDatabase() {

    abstract fun articleDao(): ArticleDao

    abstract fun newsNotificationDao(): NewsNotificationDao

    companion object {
        /** The process's user.db, which the app graph opens once. */
        @JvmField
        @Volatile
        var instance: UserDatabase? = null
    }
}
