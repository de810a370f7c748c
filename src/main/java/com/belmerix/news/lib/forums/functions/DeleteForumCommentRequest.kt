/*
 * Carries the path of a forum comment document to delete, in a form that both kotlinx
 * serialization and an Android Parcel can pass along.
 */
package com.belmerix.news.lib.forums.functions

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class DeleteForumCommentRequest(val documentPath: String) : Parcelable {

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes only documentPath. createFromParcel must read it back as the single string.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(documentPath)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeleteForumCommentRequest> = object : Parcelable.Creator<DeleteForumCommentRequest> {
            override fun createFromParcel(parcel: Parcel): DeleteForumCommentRequest {
                // A null read throws here. writeToParcel never writes null because documentPath is
                // non-null.
                return DeleteForumCommentRequest(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<DeleteForumCommentRequest?> {
                return arrayOfNulls(size)
            }

        }
    }
}
