package app.res

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModelProvider

/**
 * The base of the app's activities (also reached as BaseActivity, BaseNewsActivity,
 * BaseToolbarActivity, BaseListActivity, AppCompatActivityBase). It resolves its graph through the
 * application and builds its view models with the graph's factory.
 */
open class BaseCompatActivity : AppCompatActivity(), ComponentProvider {

    /** Logs the screen's analytics events. */
    var eventLogger: AnalyticsTracker? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        eventLogger = AnalyticsTracker.getInstance(this)
        super.onCreate(savedInstanceState)
    }

    override fun provideComponent(): Any? = application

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
    fun applyTheme() {
        AppCompatDelegate.setDefaultNightMode(
            when (getPreferenceStore().preferences.getString("pref_theme", null)) {
                "light" -> AppCompatDelegate.MODE_NIGHT_NO
                "dark" -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
    }
}
