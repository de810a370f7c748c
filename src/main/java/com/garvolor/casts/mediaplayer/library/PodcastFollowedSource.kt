/*
 * Turns the stored list of followed podcasts into browsable metadata items under the home root,
 * one per podcast in list order. load builds the items on the IO dispatcher and copies each item's
 * metadata into its description extras, then sets state 3. prependItems can place extra items
 * ahead of the result. Nothing inside load catches exceptions, so one failing entry aborts the
 * whole load before the state changes.
 */
package com.garvolor.casts.mediaplayer.library

import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import app.res.AbstractMusicSource
import com.garvolor.casts.mediaplayer.database.FollowedPodcast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PodcastFollowedSource(private val followedList: List<FollowedPodcast>) : AbstractMusicSource() {

    private var items: List<MediaMetadataCompat> = mutableListOf<MediaMetadataCompat>()

    init {
        // initializing
        updateState(2)
    }

    override fun catalog(): List<MediaMetadataCompat> = items

    suspend fun load() {
        items = withContext(Dispatchers.IO) {
            followedList.map {
                MediaMetadataCompat.Builder().also { metadata ->
                    metadata.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, it.id)
                    metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, it.title)
                    metadata.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "__HOME__")
                    metadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, it.artist)
                    // The feed URL is stored both as the media URI and under the feed-URL key.
                    // That key is the one PodcastFeedSource reads from its parent metadata to
                    // fetch episodes.
                    metadata.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, it.feedUrl)
                    metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, it.imageUrl)
                    metadata.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, it.imageUrl)
                    metadata.putString("com.garvolor.casts.media.METADATA_KEY_MEDIA_PARENT_ID", "__HOME__")
                    metadata.putLong(
                        "com.garvolor.casts.media.METADATA_KEY_FLAGS",
                        MediaBrowserCompat.MediaItem.FLAG_BROWSABLE.toLong()
                    )
                    metadata.putString("com.garvolor.casts.media.METADATA_KEY_FEED_URL", it.feedUrl)
                    metadata.putString("com.garvolor.casts.media.METADATA_KEY_PUB_DATE", it.pubDate)

                    // This is a plain string comparison, not date parsing. With lastSeenPubDate
                    // "100" and pubDate "200" the result is negative and the badge is "true". A
                    // null lastSeenPubDate gives null and "false", and a null pubDate is compared
                    // against "0".
                    val hasBadge = it.lastSeenPubDate?.compareTo(it.pubDate ?: "0")
                    metadata.putString(
                        "com.garvolor.casts.media.METADATA_KEY_HAS_BADGE",
                        (hasBadge != null && hasBadge < 0).toString()
                    )

                    // Every followed podcast is marked as not downloaded.
                    metadata.putLong(
                        MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS,
                        MediaDescriptionCompat.STATUS_NOT_DOWNLOADED
                    )
                }.build()
            }.toList().apply {
                // Runs on the finished list, so each item's extras carry the same keys as its
                // metadata bundle.
                forEach { mediaItem ->
                    mediaItem.description?.extras?.putAll(mediaItem.bundle)
                }
            }
        }
        // initialized
        updateState(3)
    }

    override fun iterator(): Iterator<MediaMetadataCompat> = items.iterator()

    override fun prependItems(list: List<MediaMetadataCompat>?) {
        // Given items go first. A null list changes nothing.
        items = list?.let { it + items }?.toList() ?: items
    }
}
