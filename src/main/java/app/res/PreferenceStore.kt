/*
 * Wraps the app's single private SharedPreferences file in a process-wide singleton, so all
 * callers read and write the same store. Getters pass their defaults straight through. Writes go
 * through edit() and apply(), so they are queued to disk rather than written before the call
 * returns. Listeners registered here follow changes to that file.
 */
package app.res

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings: one SharedPreferences file, named by the SHARED_PREFERENCES_KEY string, that
 * the settings screen, the workers and the widgets share.
 */
class PreferenceStore private constructor(val context: Context) {

    /**
     * The file is opened once per instance, under the name held by a string resource.
     */
    val preferences: SharedPreferences =
        context.getSharedPreferences(context.getString(R.string.SHARED_PREFERENCES_KEY), Context.MODE_PRIVATE)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    fun getLong(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    fun putLong(key: String, value: Long) = edit().putLong(key, value).apply()

    fun putString(key: String, value: String?) = edit().putString(key, value).apply()

    /** Stores a boolean, number or string under [key]. */
    fun set(key: String, value: Any) {
        val editor = edit()
        // Int and Float keep their types. Any other value is stored as its toString, so a Double
        // 1.5 becomes "1.5" and must be read back with getString.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun edit(): SharedPreferences.Editor = preferences.edit()

    fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        preferences.registerOnSharedPreferenceChangeListener(listener)

    fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        preferences.unregisterOnSharedPreferenceChangeListener(listener)

    companion object {
        @Volatile
        private var instance: PreferenceStore? = null

        @JvmStatic
        fun getInstance(context: Context): PreferenceStore =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads from both building a
                // store. The application context is kept, falling back to the given context when
                // it is null.
                instance ?: PreferenceStore(context.applicationContext ?: context).also { instance = it }
            }
    }
}
