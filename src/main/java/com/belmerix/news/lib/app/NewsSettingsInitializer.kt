/*
 * Writes preference default values once by inflating two preference XML screens against the
 * preference file named by the resource key, then returns the preference store. A separate private
 * file holds a marker recording that this ran, so later starts skip the inflation.
 */
package com.belmerix.news.lib.app

import android.content.Context
import androidx.annotation.Keep
import androidx.preference.PreferenceManager
import androidx.startup.Initializer
import app.res.PreferenceStore
import app.res.AppResourceIds
import com.belmerix.news.lib.R
import app.res.getPreferenceStore

@Keep
class NewsSettingsInitializer : Initializer<PreferenceStore> {
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf()

    override fun create(context: Context): PreferenceStore {
        val key = context.getPreferenceStore().context.getString(AppResourceIds.SHARED_PREFERENCES_KEY)
        val xmlResId = R.xml.custom_content_preferences
        val sp = context.getSharedPreferences(
                /* name = */ "_has_set_default_values",
                /* mode = */ Context.MODE_PRIVATE
        )
        // On first run the marker reads false; it is written only after both inflations, so an
        // exception in either leaves it false and the next start tries again.
        if (!sp.getBoolean("_has_set_default_values", false)) {
            // inflate the preferences once so their default values get written
            val preferenceManager = PreferenceManager(context)
            preferenceManager.sharedPreferencesName = key
            preferenceManager.sharedPreferencesMode = Context.MODE_PRIVATE
            preferenceManager.inflateFromResource(context, xmlResId, null)
            preferenceManager.inflateFromResource(context, R.xml.notification_options, null)
            sp.edit().putBoolean("_has_set_default_values", true).apply()
        }
        return context.getPreferenceStore()
    }
}
