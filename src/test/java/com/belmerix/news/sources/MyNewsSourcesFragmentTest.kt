package com.belmerix.news.sources

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import app.res.MyNewsSourcesFragmentInjector
import app.res.getPreferenceStore
import com.belmerix.news.lib.R
import com.belmerix.news.lib.data.feed.RssFeedDatabase
import com.belmerix.news.lib.data.feed.model.UserRssFeed
import com.belmerix.news.lib.fragment.MyNewsSourcesFragment
import com.belmerix.news.lib.fragment.MyNewsViewModel
import com.belmerix.news.lib.util.AppReviewService
import com.belmerix.news.weathergamestabs.ShadowCrashlytics
import com.belmerix.news.weathergamestabs.ShadowMoPub
import com.belmerix.news.weathergamestabs.waitOnMain
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Hosts the My News sources page with the fragment part of a graph (as AppComponent's
 * injectMyNewsSourcesFragment: the review service on the host) and its view model on an
 * in-memory feed database.
 */
class SourcesHostActivity : FragmentActivity(), GeneratedComponentManager<Any> {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.News_Theme)
        super.onCreate(savedInstanceState)
    }

    override fun generatedComponent(): Any = Graph

    object Graph : GeneratedComponent, FragmentComponentManager.FragmentComponentBuilderEntryPoint {
        override fun fragmentComponentBuilder() = object : FragmentComponentBuilder {
            override fun fragment(fragment: Fragment) = this
            override fun build(): FragmentComponent = Component
        }
    }

    object Component : GeneratedComponent, FragmentComponent, MyNewsSourcesFragmentInjector,
        DefaultViewModelFactories.FragmentEntryPoint {
        override fun inject(fragment: MyNewsSourcesFragment) {
            fragment.appReviewService = AppReviewService(fragment.requireActivity())
        }

        override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
            DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(emptySet(), null)
    }

    /**
     * The page's view model, put in its store as the page is created (Hilt's keyed factory needs the
     * creation extras that fragment 1.3.6 does not give).
     */
    object ViewModels : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
            val db = database!!
            ViewModelProvider(f.viewModelStore, object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    MyNewsViewModel(db.context, db.feedEntryDao(), db.rssFeedDao()) as T
            })[MyNewsViewModel::class.java]
        }
    }

    class Db(val context: android.content.Context, val db: RssFeedDatabase) {
        fun feedEntryDao() = db.feedEntryDao()
        fun rssFeedDao() = db.rssFeedDao()
    }

    companion object {
        var database: Db? = null
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCrashlytics::class, ShadowMoPub::class],
    instrumentedPackages = ["com.google.firebase.crashlytics", "com.mopub.common"])
class MyNewsSourcesFragmentTest {

    @Test
    fun theUsersFeedsAreListed() {
        val controller = Robolectric.buildActivity(SourcesHostActivity::class.java).create()
        val app = controller.get().application
        app.getPreferenceStore().edit().putBoolean("launcher.has_initialize_user_feeds", true).commit()
        val db = Room.inMemoryDatabaseBuilder(app, RssFeedDatabase::class.java).allowMainThreadQueries().build()
        SourcesHostActivity.database = SourcesHostActivity.Db(app, db)
        try {
            db.rssFeedDao().insert(UserRssFeed(0L, "World news", "https://example.org/world", null, 1))
            db.rssFeedDao().insert(UserRssFeed(0L, "Local news", "https://example.org/local", null, 1))

            val fragment = MyNewsSourcesFragment()
            controller.get().supportFragmentManager.registerFragmentLifecycleCallbacks(SourcesHostActivity.ViewModels, false)
            controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            controller.start().resume().visible()
            val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            waitOnMain { (list.adapter?.itemCount ?: 0) == 2 }
            list.measure(0, 0)
            list.layout(0, 0, 1080, 1920)

            val names = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }
            assertEquals(2, list.adapter!!.itemCount)
            assertEquals(setOf("World news", "Local news"), names.toSet())
        } finally {
            SourcesHostActivity.database = null
            db.close()
        }
    }
}
