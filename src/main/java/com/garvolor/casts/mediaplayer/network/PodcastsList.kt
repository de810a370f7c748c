/*
 * Carries one page of podcast results (page position, size, totals, a result id and a validity
 * value) and lets it be passed as an Android Parcel. writeToParcel and CREATOR.createFromParcel
 * must handle the fields in the same order. The podcast list is written as a count followed by
 * each Podcast's own parcel data, and is read back with Podcast.CREATOR. equals and hashCode both
 * use all seven fields, so instances with equal contents compare equal and hash alike.
 */
package com.garvolor.casts.mediaplayer.network

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * The class is a plain class rather than a data class, so equals, hashCode and toString are
 * written out by hand below.
 */
@Serializable
class PodcastsList(
    val pageNumber: Int,
    val pageSize: Int,
    val podcasts: List<Podcast>,
    val resultId: String,
    val totalElements: Int,
    val totalPages: Int,
    val validFor: Int
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PodcastsList> = object : Parcelable.Creator<PodcastsList> {
            override fun createFromParcel(parcel: Parcel): PodcastsList {
                val pageNumber = parcel.readInt()
                val pageSize = parcel.readInt()
                // The count tells how many Podcast records follow before resultId; for example, a
                // count of 3 reads three Podcasts and then the string.
                val podcastsSize = parcel.readInt()
                val podcasts = ArrayList<Podcast>(podcastsSize)
                for (i in 0 until podcastsSize) {
                    podcasts.add(Podcast.CREATOR.createFromParcel(parcel))
                }
                // resultId is a non-null String when written, so the string read back here is
                // expected to be present.
                val resultId = parcel.readString()
                val totalElements = parcel.readInt()
                val totalPages = parcel.readInt()
                val validFor = parcel.readInt()
                return PodcastsList(pageNumber, pageSize, podcasts, resultId!!, totalElements, totalPages, validFor)
            }

            override fun newArray(size: Int): Array<PodcastsList?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PodcastsList) return false

        if (pageNumber != other.pageNumber) return false
        if (pageSize != other.pageSize) return false
        if (podcasts != other.podcasts) return false
        if (resultId != other.resultId) return false
        if (totalElements != other.totalElements) return false
        if (totalPages != other.totalPages) return false
        if (validFor != other.validFor) return false

        return true
    }

    /**
     * Each field is folded in with the usual 31 multiplier, and Int overflow simply wraps. The
     * fields are the same ones equals compares, so equal objects get equal hashes.
     */
    override fun hashCode(): Int {
        var result = pageNumber
        result = 31 * result + pageSize
        result = 31 * result + podcasts.hashCode()
        result = 31 * result + resultId.hashCode()
        result = 31 * result + totalElements
        result = 31 * result + totalPages
        result = 31 * result + validFor
        return result
    }

    override fun toString(): String {
        return "PodcastsList(pageNumber=$pageNumber, pageSize=$pageSize, podcasts=$podcasts, resultId=$resultId, totalElements=$totalElements, totalPages=$totalPages, validFor=$validFor)"
    }

    /**
     * Zero means the parcel data holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of these writes must match the reads in createFromParcel, or every later field is
     * read from the wrong place.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(pageNumber)
        parcel.writeInt(pageSize)
        parcel.writeInt(podcasts.size)
        podcasts.forEach { podcast ->
            podcast.writeToParcel(parcel, flags)
        }
        parcel.writeString(resultId)
        parcel.writeInt(totalElements)
        parcel.writeInt(totalPages)
        parcel.writeInt(validFor)
    }
}
