package com.garvolor.casts.mediaplayer.network

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * A podcast of the directory API or of its RSS feed; category tells which request listed it.
 */
@Serializable
data class Podcast(
    val id: String,
    val title: String,
    val subtitle: String? = null,
    val imageUrl: String? = null,
    val feedUrl: String? = null,
    val episodes: List<Episode> = emptyList(),
    var category: String? = null
) : Parcelable {
    companion object {
        /** A podcast can be listed only with an id, a title and a feed to open. */
        @JvmStatic
        fun isValid(podcast: Podcast): Boolean =
            podcast.id.isNotBlank() && podcast.title.isNotBlank() && !podcast.feedUrl.isNullOrBlank()

        @JvmField
        val CREATOR: Parcelable.Creator<Podcast> = object : Parcelable.Creator<Podcast> {
            override fun createFromParcel(parcel: Parcel): Podcast = Podcast(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createTypedArrayList(Episode.CREATOR) ?: emptyList(),
                parcel.readString()
            )

            override fun newArray(size: Int): Array<Podcast?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeString(imageUrl)
        parcel.writeString(feedUrl)
        parcel.writeTypedList(episodes)
        parcel.writeString(category)
    }
}
