package com.garvolor.casts.lib

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import app.res.Event
import app.res.MainActivityViewModel
import app.res.ViewModelFactories
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * The podcast part's host screen: its navigation (xml/podcast_nav_graph_default; aapt has no navigation type) with a bottom bar of
 * sections (home, search, news), opened on a section ([DESTINATION_NEWS]) or on one podcast by its
 * media id, which the home list opens.
 */
class CustomContentActivity : AppCompatActivity() {

    /** The destination that the intent asks for, or null for the default one. */
    val destination: Int?
        get() = intent?.takeIf { it.hasExtra(EXTRAS_DESTINATION) }?.getIntExtra(EXTRAS_DESTINATION, -1)

    /** The media item that the intent asks for, or null. */
    val mediaId: String?
        get() = intent?.getStringExtra(EXTRAS_MEDIA_ID)

    private val viewModel: MainActivityViewModel by viewModels {
        ViewModelFactories.provideMainActivityViewModelFactory(applicationContext)
    }

    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.podcast_activity_custom_content)
        navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        navController.setGraph(R.xml.podcast_nav_graph_default)

        val bottomNav = findViewById<BottomNavigationView>(R.id.bottom_nav)
        bottomNav.setOnItemSelectedListener { showSection(it.itemId) }
        navController.addOnDestinationChangedListener { _, shown, _ ->
            SECTIONS.entries.firstOrNull { it.value == shown.id }?.let { bottomNav.menu.findItem(it.key).isChecked = true }
        }
        viewModel.navigation.observe(this) { event -> event.getContentIfNotHandled()?.let { bottomNav.selectedItemId = it } }
        viewModel.backNavigation.observe(this) { event ->
            event.getContentIfNotHandled()?.let { if (!navController.popBackStack(it, true)) finish() }
        }

        if (savedInstanceState == null) {
            mediaId?.let { viewModel.podcastEvents.value = Event(it) }
            if (destination == DESTINATION_NEWS) bottomNav.selectedItemId = R.id.podcast_navigation_news
        }
    }

    /** Shows the section of the bottom bar's item [itemId] above the home. */
    private fun showSection(itemId: Int): Boolean {
        val section = SECTIONS[itemId] ?: return false
        if (section == R.id.podcast_home) {
            navController.popBackStack(R.id.podcast_home, false)
        } else {
            navController.navigate(
                section, null,
                NavOptions.Builder().setPopUpTo(R.id.podcast_home, false).setLaunchSingleTop(true).build()
            )
        }
        return true
    }

    companion object {
        const val EXTRAS_DESTINATION = "EXTRAS_DESTINATION"
        const val EXTRAS_MEDIA_ID = "EXTRAS_MEDIA_ID"

        /** The destination of the news podcasts. */
        const val DESTINATION_NEWS = 3

        /** The bottom bar's items and their destinations. */
        private val SECTIONS = mapOf(
            R.id.podcast_navigation_home to R.id.podcast_home,
            R.id.podcast_search to R.id.podcast_search,
            R.id.podcast_navigation_news to R.id.podcast_news
        )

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
