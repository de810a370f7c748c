/*
 * Carries one feed episode between Android components as a Parcelable and through
 * kotlinx.serialization. The parcel holds exactly seven fields, and CREATOR must read them back in
 * the same order and with the same types that writeToParcel writes them.
 */
package com.garvolor.casts.mediaplayer.network

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * One episode of a podcast feed: mediaUrl is its enclosure, duration in milliseconds (0 when the
 * feed gives none).
 */
@Serializable
data class Episode(
    val id: String,
    val title: String? = null,
    val description: String? = null,
    val mediaUrl: String,
    val pubDate: String? = null,
    val duration: Long = 0L,
    val imageUrl: String? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Episode> = object : Parcelable.Creator<Episode> {
            // The reads follow the order of writeToParcel. The !! on id and mediaUrl match their
            // non-null types, so a parcel with a null in either slot throws here.
            override fun createFromParcel(parcel: Parcel): Episode = Episode(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readLong(),
                parcel.readString()
            )

            override fun newArray(size: Int): Array<Episode?> = arrayOfNulls(size)
        }
    }

    /**
     * The value is 0 because an episode holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(mediaUrl)
        parcel.writeString(pubDate)
        // This is the one long field and sits sixth, so it must stay between pubDate and imageUrl
        // on both sides.
        parcel.writeLong(duration)
        parcel.writeString(imageUrl)
    }
}
