/*
 * Holds a forum comment, serializable with kotlinx.serialization and passable between Android
 * components as a Parcelable.
 */
package com.belmerix.news.lib.forums.model

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * Both timestamps default to construction time, and a missing author falls back to ForumUser.NONE
 * rather than null.
 */
@Keep
@Serializable
@Parcelize
data class ForumComment(
    val text: String = "",
    val user: ForumUser = ForumUser.NONE,
    val createdAt: Long = System.currentTimeMillis(),
    val lastModified: Long = System.currentTimeMillis(),
    val upVotes: List<String> = listOf(),
    val commentCount: Int = 0
) : Parcelable
