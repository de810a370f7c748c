package com.belmerix.news.lib.forums.model

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so an instance can be built or decoded without arguments.
 */
@Keep
@Serializable
@Parcelize
data class ForumUser(val uid: String = "", val displayName: String? = "", val photoUrl: String? = "") :
    Parcelable {

    companion object {
        // Placeholder user used when a comment has no author.
        @JvmField
        val NONE = ForumUser("0", "", "")
    }
}
