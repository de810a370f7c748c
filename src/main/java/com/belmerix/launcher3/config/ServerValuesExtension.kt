package com.belmerix.launcher3.config

import android.content.Context
import android.content.SharedPreferences

import androidx.annotation.Keep

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Subclasses supply defaults that are merged into Remote Config, and copy the activated values
 * into the shared preferences file once a fetch succeeds.
 */
@Keep
abstract class ServerValuesExtension {
  /** this func returns a Map of key to default value to use in Firebase RemoteConfig */
  abstract val defaultValues: Map<String, Any?>

  /**
   * called when server successfully responds to Firebase Remote Config update
   *
   * @param update new values from server
   */
  abstract fun onSuccess(update: FirebaseRemoteConfig)

  /** put any static helper methods here */
  companion object {
    // Every extension and reader shares this one file, so keys must be unique across all
    // extensions.
    const val SERVER_VALUES_PREFS_NAME = "ServerValues"

    /**
     * registers OnSharedPreferenceChangeListener with Server Values preferences
     *
     * @param listener SharedPreferences.OnSharedPreferenceChangeListener to use
     */
    @JvmStatic
    fun register(context: Context, listener: SharedPreferences.OnSharedPreferenceChangeListener) {
      // SharedPreferences holds listeners weakly, so the caller must keep a strong reference and
      // pass the same instance to unregister.
      getServerValuesPrefs(context).registerOnSharedPreferenceChangeListener(listener)
    }

    /**
     * unregisters OnSharedPreferenceChangeListener with Server Values preferences
     *
     * @param listener SharedPreferences.OnSharedPreferenceChangeListener to unregister
     */
    @JvmStatic
    fun unregister(context: Context, listener: SharedPreferences.OnSharedPreferenceChangeListener) {
      getServerValuesPrefs(context).unregisterOnSharedPreferenceChangeListener(listener)
    }

    /** @return SharedPreferences instance to allow getting Server Values */
    @JvmStatic
    fun getServerValuesPrefs(context: Context): SharedPreferences =
      context.getSharedPreferences(SERVER_VALUES_PREFS_NAME, Context.MODE_PRIVATE)
  }
}
