/*
 * Holds a document path and report text as a request object, serializable with
 * kotlinx.serialization and written by hand as a Parcelable of two strings.
 */
package com.belmerix.news.lib.forums.functions

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.serialization.Serializable

@Keep
@Serializable
data class ReportForumCommentRequest(val documentPath: String, val report: String) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Both strings are read back by position, so swapping the write order or the constructor
        // arguments would silently exchange path and report.
        out.writeString(documentPath)
        out.writeString(report)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReportForumCommentRequest> = ReportForumCommentRequestCreator()

        private class ReportForumCommentRequestCreator : Parcelable.Creator<ReportForumCommentRequest> {
            override fun createFromParcel(parcel: Parcel) = ReportForumCommentRequest(parcel.readString()!!, parcel.readString()!!)

            override fun newArray(size: Int): Array<ReportForumCommentRequest?> = arrayOfNulls(size)
        }
    }
}
