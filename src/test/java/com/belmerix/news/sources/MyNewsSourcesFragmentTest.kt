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
import com.belmerix.news.startApp
import com.belmerix.news.lib.activity.CustomContentActivity
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMoPub::class], instrumentedPackages = ["com.mopub.common"])
class MyNewsSourcesFragmentTest {

    @Test
    fun theUsersFeedsAreListed() {
        val app = startApp()
        app.getPreferenceStore().edit().putBoolean("launcher.has_initialize_user_feeds", true).commit()
        val db = Room.inMemoryDatabaseBuilder(app, RssFeedDatabase::class.java).allowMainThreadQueries().build()
        RssFeedDatabase.instance = db
        val controller = Robolectric.buildActivity(CustomContentActivity::class.java).create()
        try {
            db.rssFeedDao().insert(UserRssFeed(0L, "World news", "https://example.org/world", null, 1))
            db.rssFeedDao().insert(UserRssFeed(0L, "Local news", "https://example.org/local", null, 1))

            val fragment = MyNewsSourcesFragment()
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
            RssFeedDatabase.instance = null
            db.close()
        }
    }
}
