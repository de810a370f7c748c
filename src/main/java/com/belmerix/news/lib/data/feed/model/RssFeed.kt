package com.belmerix.news.lib.data.feed.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 * One row of feed. type 2 marks the feeds that the user follows; status is set by the trending
 * topics sync. Screens pass it as the extra "feed".
 */
open class RssFeed(
    @JvmField var id: Long = 0L,
    @JvmField var name: String? = null,
    @JvmField var url: String? = null,
    @JvmField var icon: String? = null,
    @JvmField var fetchDate: Date? = null,
    @JvmField var type: Int = 0,
    @JvmField var widget: String? = null,
    @JvmField var status: Int = 0
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(url)
        dest.writeString(icon)
        dest.writeLong(fetchDate?.time ?: -1L)
        dest.writeInt(type)
        dest.writeString(widget)
        dest.writeInt(status)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RssFeed> {
            override fun createFromParcel(p: Parcel): RssFeed = RssFeed(
                p.readLong(), p.readString(), p.readString(), p.readString(),
                p.readLong().let { if (it == -1L) null else Date(it) }, p.readInt(), p.readString(), p.readInt()
            )

            override fun newArray(size: Int): Array<RssFeed?> = arrayOfNulls(size)
        }
    }

    /** Orders feeds by name, ignoring case; feeds without a name come first. */
    class FeedComparator : Comparator<RssFeed> {
        override fun compare(a: RssFeed, b: RssFeed): Int =
            String.CASE_INSENSITIVE_ORDER.compare(a.name ?: "", b.name ?: "")
    }
}
