/*
 * Copies one directory podcast's fields into a metadata builder so the podcast is represented as a
 * browsable media item. The caller owns the builder and builds it afterwards.
 */
package app

import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import com.garvolor.casts.mediaplayer.network.Podcast

/** Podcasts of the directory as browsable media items. */
object PodcastMetadataMapper {
    @JvmStatic
    fun populate(builder: MediaMetadataCompat.Builder, podcast: Podcast) {
        builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, podcast.id)
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, podcast.title)
        // Title and subtitle are each written under both the plain key and the display key, so
        // readers of either key get the same text.
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, podcast.title)
        builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, podcast.subtitle)
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, podcast.subtitle)
        // The category fills both the album key and the custom parent-id key below.
        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, podcast.category)
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, podcast.imageUrl)
        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, podcast.imageUrl)
        // The feed URL is stored twice: as the media URI and under the custom feed-URL key.
        builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, podcast.feedUrl)
        builder.putString("com.garvolor.casts.media.METADATA_KEY_MEDIA_PARENT_ID", podcast.category)
        builder.putString("com.garvolor.casts.media.METADATA_KEY_FEED_URL", podcast.feedUrl)
        // The flags are stored as a long holding FLAG_BROWSABLE, which marks the podcast as a node
        // to browse into rather than a playable item.
        builder.putLong(
            "com.garvolor.casts.media.METADATA_KEY_FLAGS",
            MediaBrowserCompat.MediaItem.FLAG_BROWSABLE.toLong()
        )
        // Present so that the description carries extras (the full bundle is copied into them).
        builder.putLong(MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS, MediaDescriptionCompat.STATUS_NOT_DOWNLOADED)
    }
}
