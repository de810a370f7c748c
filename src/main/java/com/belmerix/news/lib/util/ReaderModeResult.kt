/*
 * Holds a page's location, title and content plus an optional image URL, source and author, and
 * copies them into and out of a Parcel so the value can travel in a Bundle or Intent.
 */
package com.belmerix.news.lib.util

import android.os.Parcel
import android.os.Parcelable

data class ReaderModeResult(
    val location: String,
    val title: String,
    val content: String,
    val imageUrl: String?,
    val source: String?,
    val author: String?) : Parcelable {

    override fun describeContents() = 0

    /**
     * The write order is the parcel format, so createFromParcel must read in exactly this order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(location)
        out.writeString(title)
        out.writeString(content)
        out.writeString(imageUrl)
        out.writeString(source)
        out.writeString(author)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReaderModeResult> =
            object : Parcelable.Creator<ReaderModeResult> {
                // The first three strings were written from non-null fields, so the !! holds for
                // parcels made by writeToParcel. The last three may come back null.
                override fun createFromParcel(parcel: Parcel) = ReaderModeResult(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )

                override fun newArray(size: Int): Array<ReaderModeResult?> = arrayOfNulls(size)
            }
    }
}
