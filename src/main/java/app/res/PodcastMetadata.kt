/*
 * Turns network episodes and stored news podcasts into MediaMetadataCompat builders for the media
 * browser, and holds the fixed playback state and metadata of an idle player. An episode becomes a
 * playable item, and a news podcast becomes a browsable item under the "__NEWS__" parent. Both get
 * the standard keys plus app-specific keys for the publication date and the item flags. Both
 * builders also write the download status key, so descriptions made from the metadata carry
 * extras. Each extension returns the same builder, so calls can be chained before build().
 */
package app.res

import android.net.Uri
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.garvolor.casts.mediaplayer.database.NewsPodcast
import com.garvolor.casts.mediaplayer.network.Episode

/** The Uri of this string; a null string gives [Uri.EMPTY]. */
fun String?.toUri(): Uri = this?.let { Uri.parse(it) } ?: Uri.EMPTY

/** A playable item of [episode]; its artwork is the episode's own, else [artworkUrl]. */
fun MediaMetadataCompat.Builder.fromEpisode(episode: Episode, artworkUrl: String?): MediaMetadataCompat.Builder {
    // The episode's image comes first, then artworkUrl; when both are null, both art keys below
    // are written as null.
    val art = episode.imageUrl ?: artworkUrl
    putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, episode.id)
    // The title goes under both the title and display title keys, so readers of either key get the
    // same text.
    putString(MediaMetadataCompat.METADATA_KEY_TITLE, episode.title)
    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, episode.title)
    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, episode.description)
    putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, episode.mediaUrl)
    putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, art)
    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, art)
    // The duration is written twice, here and under the app's parsed-duration key, with the same
    // value.
    putLong(MediaMetadataCompat.METADATA_KEY_DURATION, episode.duration)
    putString("com.garvolor.casts.media.METADATA_KEY_PUB_DATE", episode.pubDate)
    putLong("com.garvolor.casts.media.METADATA_KEY_PARSED_DURATION", episode.duration)
    // MediaMetadataCompat has no int putter, so the item flag is stored as a long.
    putLong("com.garvolor.casts.media.METADATA_KEY_FLAGS", MediaBrowserCompat.MediaItem.FLAG_PLAYABLE.toLong())
    // Present so that the description carries extras (the full bundle is copied into them).
    putLong(MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS, MediaDescriptionCompat.STATUS_NOT_DOWNLOADED)
    return this
}

/** A browsable item of a news podcast, listed under "__NEWS__". */
fun MediaMetadataCompat.Builder.fromNewsPodcast(podcast: NewsPodcast): MediaMetadataCompat.Builder {
    putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, podcast.id)
    putString(MediaMetadataCompat.METADATA_KEY_TITLE, podcast.title)
    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, podcast.title)
    putString(MediaMetadataCompat.METADATA_KEY_ARTIST, podcast.artist)
    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, podcast.artist)
    // The album and the app's parent-id key both hold "__NEWS__", the group this item is listed
    // under.
    putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "__NEWS__")
    putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, podcast.feedUrl)
    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, podcast.imageUrl)
    // The display icon is always imageUrl; the album art prefers albumArtUri and falls back to
    // imageUrl when it is null.
    putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, podcast.albumArtUri ?: podcast.imageUrl)
    putString("com.garvolor.casts.media.METADATA_KEY_MEDIA_PARENT_ID", "__NEWS__")
    putString("com.garvolor.casts.media.METADATA_KEY_FEED_URL", podcast.feedUrl)
    putString("com.garvolor.casts.media.METADATA_KEY_PUB_DATE", podcast.pubDate)
    putLong("com.garvolor.casts.media.METADATA_KEY_FLAGS", MediaBrowserCompat.MediaItem.FLAG_BROWSABLE.toLong())
    // Written for the same reason as in fromEpisode, so these descriptions carry extras as well.
    putLong(MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS, MediaDescriptionCompat.STATUS_NOT_DOWNLOADED)
    return this
}

/** The state before anything has played. */
@JvmField
val EMPTY_PLAYBACK_STATE: PlaybackStateCompat = PlaybackStateCompat.Builder()
    .setState(PlaybackStateCompat.STATE_NONE, 0, 0f)
    .build()

/** The metadata when nothing is playing. */
@JvmField
val NOTHING_PLAYING: MediaMetadataCompat = MediaMetadataCompat.Builder()
    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "")
    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0)
    .build()
