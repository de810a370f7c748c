package com.belmerix.news.lib.data.feed.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One row of news_source, keyed by name. A blocked source is hidden from the feeds; an excluded
 * one is left out of notifications. Screens pass it as the extra "source".
 */
class NewsSource(
    @JvmField var name: String,
    @JvmField var url: String?,
    @JvmField var isBlocked: Boolean = false,
    @JvmField var excluded: Boolean = false
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(url)
        dest.writeInt(if (isBlocked) 1 else 0)
        dest.writeInt(if (excluded) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NewsSource> {
            override fun createFromParcel(p: Parcel): NewsSource =
                NewsSource(p.readString()!!, p.readString(), p.readInt() != 0, p.readInt() != 0)

            override fun newArray(size: Int): Array<NewsSource?> = arrayOfNulls(size)
        }
    }
}
