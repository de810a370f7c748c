package app.res

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.belmerix.news.lib.data.feed.RssFeedDatabase

/**
 * The feeds that a new user starts with: the built-in feeds (type 0) of feed.db, as name, link
 * and icon.
 */
object DefaultFeeds {

    class Feed(val name: String?, val link: String?, val icon: String?)

    @JvmStatic
    fun load(context: Context): List<Feed> {
        val database = synchronized(RssFeedDatabase.Companion) {
            RssFeedDatabase.instance ?: RssFeedDatabase.create(context).also { RssFeedDatabase.instance = it }
        }
        return database.rssFeedDao().getFeedsOfType(0).map { Feed(it.name, it.url, it.icon) }
    }

    /** The built-in feeds (the news tab's pages), in tab order: Top stories first, then the topics. */
    private val builtInTitles = intArrayOf(
        AppResourceIds.feed_title_top_stories, AppResourceIds.feed_title_world, AppResourceIds.feed_title_nation,
        AppResourceIds.feed_title_business, AppResourceIds.feed_title_technology,
        AppResourceIds.feed_title_entertainment, AppResourceIds.feed_title_sports, AppResourceIds.feed_title_science,
        AppResourceIds.feed_title_health, AppResourceIds.feed_title_local
    )

    /** Stores the built-in feeds (type 0) when feed.db is made; each topic is the news-search feed of its title. */
    class SeedCallback(private val context: Context) : RoomDatabase.Callback() {
        override fun onCreate(db: SupportSQLiteDatabase) {
            builtInTitles.forEach { id ->
                val title = context.getString(id)
                val values = ContentValues().apply {
                    put("name", title)
                    put("url", translate(context, title))
                    put("type", 0)
                    put("status", 0)
                }
                db.insert("feed", SQLiteDatabase.CONFLICT_IGNORE, values)
            }
        }
    }
}
