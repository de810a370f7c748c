/*
 * Declares the Room database for Game rows at schema version 3 and exposes its DAO. It also holds
 * two migrations, one per version step, so a version 1 database is upgraded through 2 to 3. Each
 * migration adds one column.
 */
package com.belmerix.launcher3.games

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.res.GamesDao

@Database(entities = [Game::class], version = 3)
abstract class GamesDatabase : RoomDatabase() {

    abstract fun gamesDao(): GamesDao

    companion object {

        @Volatile
        @JvmField
        var instance: GamesDatabase? = null

        @JvmField
        val firstMigration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The DEFAULT gives existing rows 0, which NOT NULL needs on a filled table.
                database.execSQL("ALTER TABLE games ADD COLUMN last_opened INTEGER DEFAULT 0 NOT NULL")
            }
        }

        @JvmField
        val secondMigration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE games ADD COLUMN ranking REAL DEFAULT 0.0 NOT NULL")
            }
        }

    }
}
