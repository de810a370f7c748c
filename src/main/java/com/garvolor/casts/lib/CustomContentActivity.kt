package com.garvolor.casts.lib

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * The podcast part's host screen: opened on a destination (a tab of the podcast navigation, e.g.
 * 3) or on one podcast or episode by its media id.
 *
 * TODO(podcasts): the nav host (the podcast_nav_graph_* graphs and the bottom navigation) joins
 * when the podcast fragments compile; until then the screen holds only its empty container.
 */
class CustomContentActivity : AppCompatActivity() {

    /** The destination that the intent asks for, or null for the default one. */
    val destination: Int?
        get() = intent?.takeIf { it.hasExtra(EXTRAS_DESTINATION) }?.getIntExtra(EXTRAS_DESTINATION, -1)

    /** The media item that the intent asks for, or null. */
    val mediaId: String?
        get() = intent?.getStringExtra(EXTRAS_MEDIA_ID)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.podcast_activity_custom_content)
    }

    companion object {
        const val EXTRAS_DESTINATION = "EXTRAS_DESTINATION"
        const val EXTRAS_MEDIA_ID = "EXTRAS_MEDIA_ID"

        @JvmStatic
        fun start(context: Context, destination: Int?) {
            val intent = Intent(context, CustomContentActivity::class.java)
            if (destination != null) intent.putExtra(EXTRAS_DESTINATION, destination)
            startActivity(context, intent)
        }

        @JvmStatic
        fun startWithMediaId(context: Context, mediaId: String?) {
            val intent = Intent(context, CustomContentActivity::class.java)
            if (mediaId != null) intent.putExtra(EXTRAS_MEDIA_ID, mediaId)
            startActivity(context, intent)
        }

        private fun startActivity(context: Context, intent: Intent) {
            // From a non-activity context the screen needs a task of its own.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
