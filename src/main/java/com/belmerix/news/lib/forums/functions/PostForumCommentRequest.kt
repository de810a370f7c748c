/*
 * Bundles a document path with a ForumComment as a request object that kotlinx.serialization can
 * serialize and Android can pass as a Parcelable. The parcel layout is hand-written: the path
 * string comes first, then the comment's own parcel data, and the creator reads them back in that
 * same order.
 */
package com.belmerix.news.lib.forums.functions

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.belmerix.news.lib.forums.model.ForumComment

import kotlinx.parcelize.parcelableCreator
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class PostForumCommentRequest(val documentPath: String, val comment: ForumComment) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(documentPath)
        // The comment's fields follow the path in the same parcel, so createFromParcel must read
        // the path first and then let ForumComment's parcelize-generated creator consume what
        // remains.
        comment.writeToParcel(out, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PostForumCommentRequest> = PostForumCommentRequestCreator()

        private class PostForumCommentRequestCreator : Parcelable.Creator<PostForumCommentRequest> {
            override fun createFromParcel(parcel: Parcel) = PostForumCommentRequest(parcel.readString()!!, parcelableCreator<ForumComment>().createFromParcel(parcel))

            override fun newArray(size: Int): Array<PostForumCommentRequest?> = arrayOfNulls(size)
        }
    }
}
