/*
 * Holds one feed entry and carries it between screens as a Parcelable, where writeToParcel and
 * CREATOR must agree on field order. The alias properties read and write the same stored fields
 * under other names, so setting url changes link and setting isSaved changes favorite. category,
 * topic, isExcluded, isHidden, isSponsored, aff and sourceIconUrl live only in memory and are
 * never parcelled. Builder collects one item's values and builds an entry with id 0 and seen and
 * clicked false.
 */
package com.belmerix.news.lib.data.feed.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 * One row of feed_entry. Activities pass it as the extra "feed_entry".
 */
class FeedEntry(
    @JvmField var id: Long = 0L,
    @JvmField var feedId: Long = 0L,
    @JvmField var link: String? = null,
    @JvmField var imageLink: String? = null,
    @JvmField var author: String? = null,
    @JvmField var source: String? = null,
    @JvmField var sourceUrl: String? = null,
    @JvmField var title: String? = null,
    @JvmField var descriptionRaw: String? = null,
    @JvmField var descriptionClean: String? = null,
    @JvmField var fetchDate: Date? = null,
    @JvmField var publishDate: Date? = null,
    @JvmField var read: Boolean = false,
    @JvmField var seen: Boolean = false,
    @JvmField var clicked: Boolean = false,
    @JvmField var favorite: Boolean = false
) : Parcelable {

    /** The entry of an article that a push names (a site's article outside the stored feeds). */
    constructor(id: Long, title: String, articleLink: String, articleImageLink: String, articleDomain: String,
        articleSource: String) : this(id = id, link = articleLink, imageLink = articleImageLink, source = articleDomain,
        sourceUrl = articleSource, title = title)

    /**
     * Fields go out in exactly the order createFromParcel reads them back. Adding or moving a
     * field here without the same change there shifts every later read into the wrong slot.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeLong(feedId)
        dest.writeString(link)
        dest.writeString(imageLink)
        dest.writeString(author)
        dest.writeString(source)
        dest.writeString(sourceUrl)
        dest.writeString(title)
        dest.writeString(descriptionRaw)
        dest.writeString(descriptionClean)
        // A null date is written as -1 and read back as null, so Date(1000) travels as 1000 and
        // returns as Date(1000). A real date of -1 ms would also come back null.
        dest.writeLong(fetchDate?.time ?: -1L)
        dest.writeLong(publishDate?.time ?: -1L)
        // Booleans travel as 1 or 0, and the reader takes any nonzero int as true.
        dest.writeInt(if (read) 1 else 0)
        dest.writeInt(if (seen) 1 else 0)
        dest.writeInt(if (clicked) 1 else 0)
        dest.writeInt(if (favorite) 1 else 0)
    }

    override fun describeContents(): Int = 0

    /** The names that the saved-articles conversion reads: publishDate, read and favorite. */
    var publishedDate: Date?
        get() = publishDate
        set(value) { publishDate = value }
    /**
     * Aliases share storage, so isRead = true sets read, and isSaved = true sets favorite.
     */
    var isRead: Boolean
        get() = read
        set(value) { read = value }
    var isSaved: Boolean
        get() = favorite
        set(value) { favorite = value }
    /** The names that the feed list, the metrics and the activities read: link, imageLink, descriptionClean and source. */
    var url: String?
        get() = link
        set(value) { link = value }
    /**
     * imageUrl and thumbnailUrl both read imageLink, so setting imageUrl also changes the
     * thumbnail.
     */
    var imageUrl: String?
        get() = imageLink
        set(value) { imageLink = value }
    var content: String?
        get() = descriptionClean
        set(value) { descriptionClean = value }
    var sourceName: String?
        get() = source
        set(value) { source = value }
    /** The names that the notification list and the pushes set: descriptionRaw and publishDate; the rest are not stored. */
    var description: String?
        get() = descriptionRaw
        set(value) { descriptionRaw = value }
    /**
     * publishedAt and publishedDate both alias publishDate, so a write through either shows
     * through the other.
     */
    var publishedAt: Date?
        get() = publishDate
        set(value) { publishDate = value }
    /**
     * These five have no stored field behind them and are not parcelled, so they reset to defaults
     * after the entry passes through an extra.
     */
    var category: String? = null
    var topic: String? = null
    var isExcluded: Boolean = false
    var isHidden: Boolean = false
    var isSponsored: Boolean = false
    /** The feed list's thumbnail: the entry's one image. */
    val thumbnailUrl: String?
        get() = imageLink

    /** Not stored. */
    @JvmField var aff: String? = null
    /** Not stored. */
    @JvmField var sourceIconUrl: String? = null

    /**
     * Builds an entry of one feed, the way a sync turns the items of a feed into entries.
     */
    class Builder(private val feedId: Long) {
        /**
         * Plain fields that build copies as they stand; any left unset become null in the entry.
         */
        var title: String? = null
        var link: String? = null
        var author: String? = null
        var imageUrl: String? = null
        var sourceTitle: String? = null
        var sourceLink: String? = null
        var description: String? = null
        var cleanDescription: String? = null
        var fetchDate: Date? = null
        var publishDate: Date? = null
        var isRead: Boolean = false
        var isFavorite: Boolean = false

        /**
         * Inside the builder, publishedDate aliases publishDate and isSaved aliases isFavorite.
         */
        var publishedDate: Date?
            get() = publishDate
            set(value) { publishDate = value }
        var isSaved: Boolean
            get() = isFavorite
            set(value) { isFavorite = value }

        /**
         * Each setter returns the builder for chaining and takes only non-null values, though the
         * fields themselves can still be set to null directly.
         */
        fun title(value: String) = apply { title = value }
        fun link(value: String) = apply { link = value }
        fun imageLink(value: String) = apply { imageUrl = value }
        fun author(value: String) = apply { author = value }
        fun source(value: String) = apply { sourceTitle = value }
        fun sourceUrl(value: String) = apply { sourceLink = value }
        fun description(value: String) = apply { description = value }
        fun content(value: String) = apply { cleanDescription = value }

        /**
         * Arguments are positional in primary-constructor order: id 0, the builder's feedId, then
         * seen and clicked false, with isFavorite going into favorite.
         */
        fun build(): FeedEntry = FeedEntry(0L, feedId, link, imageUrl, author, sourceTitle, sourceLink, title,
            description, cleanDescription, fetchDate, publishDate, isRead, false, false, isFavorite)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FeedEntry> {
            // Reads in writeToParcel's order, passing values positionally in primary-constructor
            // order, which is the same order.
            override fun createFromParcel(p: Parcel): FeedEntry = FeedEntry(
                p.readLong(), p.readLong(), p.readString(), p.readString(), p.readString(), p.readString(),
                p.readString(), p.readString(), p.readString(), p.readString(),
                p.readLong().let { if (it == -1L) null else Date(it) },
                p.readLong().let { if (it == -1L) null else Date(it) },
                p.readInt() != 0, p.readInt() != 0, p.readInt() != 0, p.readInt() != 0
            )

            override fun newArray(size: Int): Array<FeedEntry?> = arrayOfNulls(size)
        }
    }
}
