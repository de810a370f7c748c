package com.belmerix.news

import android.app.Application
import app.res.AppComponent
import app.res.AppResourceIds
import app.res.BaseCompatActivity
import app.res.ComponentProvider
import app.res.ContextModule
import app.res.FeedEntryDao
import app.res.GamesModule
import app.res.GeolocationModule
import app.res.RssFeedDao
import app.res.RssFeedModule
import app.res.SettingsModule
import app.res.UserDatabaseModule
import app.res.isDebuggable
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.belmerix.referrer.lib.util.AdjustLifecycleCallbacks
import dagger.hilt.internal.GeneratedComponentManager

/**
 * The app's Application: it holds the app's graph (AppComponent) and is injected by it. The
 * androidx.startup initializers that the manifest registers run before onCreate and may already ask
 * for the graph (WorkManagerInitializer takes its worker factory), so the graph is made on first use.
 */
class NewsApplication : Application(), ComponentProvider, GeneratedComponentManager<Any> {

    var started = false
        private set

    lateinit var rssFeedDao: RssFeedDao

    lateinit var feedEntryDao: FeedEntryDao

    val appComponent: AppComponent by lazy {
        AppComponent(ContextModule(this), GamesModule(), GeolocationModule(), RssFeedModule(), SettingsModule(),
            UserDatabaseModule(), null)
    }

    override fun provideComponent(): Any = appComponent

    /** The graph, for Hilt's EntryPoints. */
    override fun generatedComponent(): Any = appComponent

    override fun onCreate() {
        super.onCreate()
        // Adjust's events, sessions and push tokens go to the app's token; its resume and pause
        // follow every activity's.
        Adjust.onCreate(AdjustConfig(this, getString(AppResourceIds.adj_app_token),
            if (isDebuggable()) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION))
        registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
        appComponent.injectApplication(this)
        // the theme chosen in the settings holds from the start
        BaseCompatActivity.applyTheme(this)
        started = true
    }
}
