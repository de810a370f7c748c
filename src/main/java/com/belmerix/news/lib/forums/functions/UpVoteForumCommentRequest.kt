/*
 * Wraps just a document path as an up-vote request, serializable with kotlinx.serialization and
 * parcelled by hand as one string.
 */
package com.belmerix.news.lib.forums.functions

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.serialization.Serializable

@Keep
@Serializable
data class UpVoteForumCommentRequest(val documentPath: String) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(documentPath)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UpVoteForumCommentRequest> = UpVoteForumCommentRequestCreator()

        private class UpVoteForumCommentRequestCreator : Parcelable.Creator<UpVoteForumCommentRequest> {
            // The parcel holds only the path written by writeToParcel, so one readString call
            // restores the object; the non-null assertion throws if a null string is read.
            override fun createFromParcel(parcel: Parcel) = UpVoteForumCommentRequest(parcel.readString()!!)

            override fun newArray(size: Int): Array<UpVoteForumCommentRequest?> = arrayOfNulls(size)
        }
    }
}
