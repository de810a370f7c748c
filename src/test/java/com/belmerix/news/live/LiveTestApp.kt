package com.belmerix.news.live

import android.app.Application
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.savedstate.SavedStateRegistryOwner
import app.res.ActivityFactoryEntryPoint
import app.res.ComponentHolder
import app.res.ViewModelFactoryProvider
import com.belmerix.news.lib.activity.LiveNewsViewModel
import com.belmerix.news.lib.activity.NewsPushViewModel
import com.belmerix.news.lib.activity.NewsSourcesViewModel
import com.belmerix.news.lib.data.feed.RssFeedDatabase
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow

/** Crashlytics breadcrumbs go nowhere in tests (no Firebase app, no outside host). */
@Implements(FirebaseCrashlytics::class)
class ShadowCrashlytics {
    @Implementation
    fun log(message: String) {}

    companion object {
        @JvmStatic
        @Implementation
        fun getInstance(): FirebaseCrashlytics = Shadow.newInstanceOf(FirebaseCrashlytics::class.java)
    }
}

/** Runs the main looper until [done] holds (background work posts back to it), up to 5 s. */
fun idleUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 5000
    while (!done() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
}
