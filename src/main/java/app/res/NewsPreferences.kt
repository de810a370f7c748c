package app.res

import android.content.Context

/**
 * The news notification switches (pref_allow_breaking, pref_allow_headlines,
 * pref_allow_announcements) in the app's settings. A switch that was never set is on, as the app
 * subscribes to every news topic.
 */
class NewsPreferences private constructor() {

    fun getBoolean(context: Context, key: String): Boolean = context.getPreferenceStore().getBoolean(key, true)

    companion object {
        private val INSTANCE = NewsPreferences()

        @JvmStatic
        fun getInstance(): NewsPreferences = INSTANCE
    }
}
