/*
 * Supplies Remote Config defaults for a set of keys and, once a fetch has been activated, copies
 * the active values into the shared ServerValues preferences, where the static getters read them
 * back. ServerValuesWorker merges defaultValues from every registered extension before fetching,
 * then calls onSuccess on each extension after activation. Until onSuccess has run, the getters
 * return their own fallbacks, most of which match the defaults given here.
 */
package com.belmerix.launcher3.config

import android.content.Context
import android.net.Uri

import androidx.annotation.Keep

import java.util.HashMap

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import app.res.R

@Keep
class SharedServerValues(
  /** context used to read resources and server values preferences */
  @JvmField val context: Context) : ServerValuesExtension() {
  /**
   * Rebuilt on each access, so the resource booleans are read from context every time the worker
   * sets defaults.
   */
  override val defaultValues: Map<String, Any?>
    get() {
      val defaultValues: MutableMap<String, Any?> = HashMap()

      // add default preferences for each configuration
      defaultValues[LOCATION_API_BASE_URL] = Uri.EMPTY.toString()

      defaultValues[NATIVE_ADS_ENABLED] =
        context.resources.getBoolean(R.bool.config_native_ads_enabled)
      defaultValues[SEARCH_AD_SPLIT_ENABLED] =
        context.resources.getBoolean(R.bool.config_search_ad_split_enabled)

      // Stored as Int here, but onSuccess reads both numbers back with getLong and writes them as
      // longs.
      defaultValues[UPDATE_MIN_VERSION] = 0
      defaultValues[DAYS_BEFORE_INACTIVE] = 2

      defaultValues[WELCOME_INTRO_ENABLED] =
        context.resources.getBoolean(R.bool.config_welcome_intro_enabled)
      return defaultValues
    }

  /**
   * All keys go into one editor, and apply() makes them visible in memory at once while writing to
   * disk later. Listeners added through register are told about each key whose value changed.
   */
  override fun onSuccess(remoteConfig: FirebaseRemoteConfig) {
    val editor = getServerValuesPrefs(context).edit()
    editor
      .putLong(LAST_UPDATED, remoteConfig.info.fetchTimeMillis)

      .putString(LOCATION_API_BASE_URL, remoteConfig.getString(LOCATION_API_BASE_URL))
      .putBoolean(NATIVE_ADS_ENABLED, remoteConfig.getBoolean(NATIVE_ADS_ENABLED))
      .putBoolean(SEARCH_AD_SPLIT_ENABLED, remoteConfig.getBoolean(SEARCH_AD_SPLIT_ENABLED))

      .putLong(UPDATE_MIN_VERSION, remoteConfig.getLong(UPDATE_MIN_VERSION))
      .putLong(DAYS_BEFORE_INACTIVE, remoteConfig.getLong(DAYS_BEFORE_INACTIVE))

      .putBoolean(WELCOME_INTRO_ENABLED, remoteConfig.getBoolean(WELCOME_INTRO_ENABLED))
      .apply()
  }

  companion object {
    const val LAST_UPDATED = "last_updated"

    // key_configs
    const val LOCATION_API_BASE_URL = "location_api_base_url"
    const val NATIVE_ADS_ENABLED = "native_ads_enabled"
    const val SEARCH_AD_SPLIT_ENABLED = "search_ad_split_enabled"
    const val UPDATE_MIN_VERSION = "update_min_version"
    const val DAYS_BEFORE_INACTIVE = "days_before_inactive"
    const val WELCOME_INTRO_ENABLED = "welcome_intro_enabled"

    /**
     * Returns null until the first onSuccess. After that it returns the Uri.EMPTY string default
     * unless the server sends a value.
     */
    @JvmStatic
    fun getLocationApiBaseUrl(context: Context): String? =
      getServerValuesPrefs(context).getString(LOCATION_API_BASE_URL, null)

    /**
     * Stays 0 until a fetch has been activated and stored.
     */
    @JvmStatic
    fun getLastUpdated(context: Context): Long =
      getServerValuesPrefs(context).getLong(LAST_UPDATED, 0)

    @JvmStatic
    fun isNativeAdsEnabled(context: Context): Boolean =
      getServerValuesPrefs(context).getBoolean(NATIVE_ADS_ENABLED,
        context.resources.getBoolean(R.bool.config_native_ads_enabled))

    @JvmStatic
    fun isSearchAdSplitEnabled(context: Context): Boolean =
      getServerValuesPrefs(context).getBoolean(SEARCH_AD_SPLIT_ENABLED,
        context.resources.getBoolean(R.bool.config_search_ad_split_enabled))

    @JvmStatic
    fun getUpdateMinVersion(context: Context): Long =
      getServerValuesPrefs(context).getLong(UPDATE_MIN_VERSION, 0)

    /**
     * The fallback of 2 matches the default in defaultValues, so callers see the same value before
     * and after a fetch that sends nothing.
     */
    @JvmStatic
    fun getDaysBeforeInactive(context: Context): Long =
      getServerValuesPrefs(context).getLong(DAYS_BEFORE_INACTIVE, 2)

    @JvmStatic
    fun isWelcomeIntroEnabled(context: Context): Boolean =
      getServerValuesPrefs(context).getBoolean(WELCOME_INTRO_ENABLED,
        context.resources.getBoolean(R.bool.config_welcome_intro_enabled))
  }
}
