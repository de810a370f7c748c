/*
 * Holds a podcast or an episode for the podcast screens and carries it between them as a
 * Parcelable. The from factory builds one from a browse item of the player service, taking
 * duration, publication date and feed URL from the description's extras. writeToParcel and CREATOR
 * work as a pair: a parcel is read back strictly in the sequence it was written, so the two must
 * list the same fields in the same order.
 */
package com.garvolor.casts.lib

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaBrowserCompat
import app.res.ArtworkSource

/**
 * A podcast or an episode as the podcast screens show it. The header fields (followed,
 * notificationsEnabled, artworkSource, paletteColor, loading) are set on the show screen's first
 * item; artworkSource is not parcelled. feedUrl is a podcast's feed, which following it stores.
 */
data class MediaItemData(
    val mediaId: String,
    val title: String,
    val subtitle: String,
    val iconUrl: Uri?,
    val duration: Long = 0L,
    var desc: String? = null,
    val pubDate: String = "",
    val playable: Boolean = false,
    val buttonRes: Int = 0,
    var followed: Boolean = false,
    var notificationsEnabled: Boolean? = null,
    var artworkSource: ArtworkSource? = null,
    var paletteColor: Int = 0,
    var loading: Boolean = false,
    val feedUrl: String? = null
) : Parcelable {
    val id: String get() = mediaId

    /**
     * Null when there is no icon Uri, otherwise the Uri's string form.
     */
    val imageUrl: String? get() = iconUrl?.toString()

    override fun describeContents(): Int = 0

    /**
     * Booleans go in as ints (1 or 0). Adding, removing or moving a field here without the same
     * change in createFromParcel shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mediaId)
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeParcelable(iconUrl, flags)
        parcel.writeLong(duration)
        parcel.writeString(desc)
        parcel.writeString(pubDate)
        parcel.writeInt(if (playable) 1 else 0)
        parcel.writeInt(buttonRes)
        parcel.writeInt(if (followed) 1 else 0)
        // writeValue tags the value with its type, so a null Boolean comes back as null instead of
        // false.
        parcel.writeValue(notificationsEnabled)
        parcel.writeInt(paletteColor)
        parcel.writeInt(if (loading) 1 else 0)
        parcel.writeString(feedUrl)
    }

    companion object {
        /** An item of the player service's browse tree (its metadata keys are in the description's extras). */
        @JvmStatic
        fun from(item: MediaBrowserCompat.MediaItem): MediaItemData {
            // The extras may be null, and then duration falls back to 0, pubDate to an empty
            // string and feedUrl to null.
            val extras = item.description.extras
            // The !! throws for a browse item without a media id. A missing title or subtitle
            // becomes an empty string, and the header fields keep their defaults.
            return MediaItemData(
                mediaId = item.mediaId!!,
                title = item.description.title?.toString() ?: "",
                subtitle = item.description.subtitle?.toString() ?: "",
                iconUrl = item.description.iconUri,
                duration = extras?.getLong("com.garvolor.casts.media.METADATA_KEY_PARSED_DURATION") ?: 0L,
                desc = item.description.description?.toString(),
                pubDate = extras?.getString("com.garvolor.casts.media.METADATA_KEY_PUB_DATE") ?: "",
                playable = item.isPlayable,
                feedUrl = extras?.getString("com.garvolor.casts.media.METADATA_KEY_FEED_URL")
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<MediaItemData> = object : Parcelable.Creator<MediaItemData> {
            // Reads in writeToParcel's order. The !! on mediaId, title, subtitle and pubDate hold
            // because those properties are non-null and so are always written. artworkSource gets
            // its default, null.
            override fun createFromParcel(parcel: Parcel): MediaItemData = MediaItemData(
                mediaId = parcel.readString()!!,
                title = parcel.readString()!!,
                subtitle = parcel.readString()!!,
                iconUrl = parcel.readParcelable(Uri::class.java.classLoader),
                duration = parcel.readLong(),
                desc = parcel.readString(),
                pubDate = parcel.readString()!!,
                playable = parcel.readInt() != 0,
                buttonRes = parcel.readInt(),
                followed = parcel.readInt() != 0,
                notificationsEnabled = parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
                paletteColor = parcel.readInt(),
                loading = parcel.readInt() != 0,
                feedUrl = parcel.readString()
            )

            // Lets the platform build typed arrays when it reads a list of these items.
            override fun newArray(size: Int): Array<MediaItemData?> = arrayOfNulls(size)
        }
    }
}
