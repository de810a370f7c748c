package app.res

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.internal.GeneratedComponentManager

/**
 * The base of the app's activities (also reached as BaseActivity). Its graph, built from the
 * application's, injects it, builds its view models and (as Hilt's component manager) builds its
 * fragments' graphs.
 */
open class BaseCompatActivity : AppCompatActivity(), ComponentProvider, GeneratedComponentManager<Any> {

    private val activityComponent: ActivityComponentBase by lazy {
        resolveComponent(application, ApplicationComponentBase::class.java).newRetainedBuilder().build()
            .newActivityBuilder().activity(this).build()
    }

    /** Logs the screen's analytics events. */
    var eventLogger: AnalyticsTracker? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        eventLogger = AnalyticsTracker.getInstance(this)
        activityComponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun provideComponent(): Any? = activityComponent

    override fun generatedComponent(): Any = activityComponent

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
        getActivityViewModelFactory(this, super.getDefaultViewModelProviderFactory())

    /** As the framework's: the view, or null (appcompat declares it nullable). */
    @Suppress("UNCHECKED_CAST")
    override fun <T : View?> findViewById(id: Int): T = super.findViewById<T>(id) as T

    /** Key of the content this screen shows, e.g. for ad and analytics placement. */
    open fun getContentKey(): String = javaClass.simpleName

    /** Tag of this screen for analytics. */
    open fun getTag(): String = javaClass.simpleName

    /** Applies the night mode chosen in the settings ("pref_theme"). */
    fun applyTheme() = applyTheme(this)

    companion object {
        /** Applies the night mode chosen in the settings ("pref_theme"): the settings' change, and the app's start. */
        fun applyTheme(context: Context) {
            AppCompatDelegate.setDefaultNightMode(
                when (context.getPreferenceStore().preferences.getString("pref_theme", null)) {
                    "light" -> AppCompatDelegate.MODE_NIGHT_NO
                    "dark" -> AppCompatDelegate.MODE_NIGHT_YES
                    else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                }
            )
        }
    }
}
