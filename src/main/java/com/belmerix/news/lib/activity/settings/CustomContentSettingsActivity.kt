/*
 * Hosts a preference fragment for the app's content settings and reacts to changes in the shared
 * preference store while the activity is started. The fragment loads the preference XML into the
 * app's named preferences file. It attaches one click handler to a fixed set of keys that open
 * other screens, a licenses dialog or the privacy policy, and keeps the blocked-sources entry in
 * step with the view model's list. The activity feeds volume-down presses into the fragment's tap
 * counter; the seventh press saves developer mode and adds a Developer Options entry under the
 * About category. Every preference change is tracked, then re-applies the theme, the sync schedule
 * or the ad-block engine flags, depending on the key.
 */
package com.belmerix.news.lib.activity.settings

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.MenuItem
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.preference.Preference
import androidx.preference.Preference.OnPreferenceClickListener
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import app.res.BaseActivity
import app.res.getPreferenceStore
import app.res.parseNotices
import app.res.showToast
import app.res.trackEvent
import com.belmerix.launcher3.ads.LifecycleAwareNativeAdView
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.NewsSourcesViewModel
import com.belmerix.news.lib.service.SyncFeedsWorker
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import dagger.hilt.android.AndroidEntryPoint
import de.psdev.licensesdialog.model.Notices
import de.psdev.licensesdialog.LicensesDialog
import org.adblockplus.libadblockplus.android.settings.AdblockHelper

/**
 * The listener is registered in onStart and removed in onStop, so changes made while the activity
 * is stopped get no callback here.
 */
class CustomContentSettingsActivity : BaseActivity(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    @AndroidEntryPoint
    class SettingsFragment : PreferenceFragmentCompat(), OnPreferenceClickListener {
        private val newsSourcesViewModel: NewsSourcesViewModel by viewModels()

        // As @AndroidEntryPoint gives it: view models from the graph's factory, which the host
        // activity holds.
        override fun getDefaultViewModelProviderFactory() = requireActivity().defaultViewModelProviderFactory
        /**
         * Counts volume-down presses from the activity's onKeyDown and falls back to 0 one second
         * after the last press, unless seven presses have already been reached.
         */
        var tapCount = 0

        // add a runnable for resetting the tap count to 0
        val handler = Handler(Looper.getMainLooper())
        /**
         * onKeyDown cancels and re-posts this on each press below seven, so only a gap of more
         * than a second between presses resets the count.
         */
        val resetTapRunnable = Runnable { resetTapCounter() }

        /**
         * Set from the stored flag on creation or by the seventh press; onKeyDown stops counting
         * once it is true, so a press cannot add a second Developer Options entry.
         */
        var developerEnabled = false

        /**
         * Adds the entry to the category looked up by the About string key; if that category is
         * not on the screen, nothing is added.
         */
        fun addDeveloperOptionsPreference() {
            preferenceScreen.findPreference<PreferenceCategory>(getString(R.string.cat_about))?.let {
                Preference(requireActivity()).apply {
                    isIconSpaceReserved = false
                    title = "Developer Options"

                    onPreferenceClickListener = OnPreferenceClickListener { preference ->
                        onDeveloperOptionsClick(preference)
                    }
                }.let { pref ->
                    it.addPreference(pref)
                }
            }
        }

        private fun resetTapCounter() {
            tapCount = 0
        }

        /**
         * Keeps the last toast shown so the next count or the final message cancels it instead of
         * queueing behind it.
         */
        var toast: Toast? = null

        /**
         * Always reports the click as handled after starting the developer screen.
         */
        private fun onDeveloperOptionsClick(pref: Preference): Boolean {
            requireActivity().startActivity(
                Intent(requireActivity(), DeveloperOptionsActivity::class.java)
            )
            return true
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // The settings live in the file that PreferenceStore and the rest of the app read.
            preferenceManager.sharedPreferencesName = getString(R.string.SHARED_PREFERENCES_KEY)
            // Must run after the file name is set so the inflated preferences read and write that
            // file.
            setPreferencesFromResource(R.xml.custom_content_preferences, rootKey)

            // Developer options stay on once the volume-down presses turned them on.
            developerEnabled = requireActivity().getPreferenceStore().getBoolean("developer_mode", false)
            if (developerEnabled) {
                addDeveloperOptionsPreference()
            }



            // The observer is bound to the fragment's lifecycle, and the summary and visibility
            // update each time the blocked URL list changes.
            preferenceScreen.findPreference<Preference>("pref_manage_blocked_sources")?.let {
                newsSourcesViewModel.blockedSourceUrls.observe(this) { blockedSourceUrls ->
                    updateBlockedSourcesSummary(it, blockedSourceUrls.size)
                }
                it.onPreferenceClickListener = this
            }
            preferenceScreen.findPreference<Preference>("pref_privacy_policy")?.onPreferenceClickListener =
                this
            preferenceScreen.findPreference<Preference>("pref_help_and_support")?.onPreferenceClickListener =
                this
            preferenceScreen.findPreference<Preference>("pref_appwidgets")?.onPreferenceClickListener =
                this
            preferenceScreen.findPreference<Preference>("pref_open_source_software")?.onPreferenceClickListener =
                this
        }

        override fun onResume() {
            super.onResume()
            // The account entry opens the sign-in, or the sign-out for a signed-in user.
            findPreference<Preference>("pref_sign_in")?.setTitle(
                if (Firebase.auth.currentUser == null) R.string.sign_in else R.string.sign_out
            )
        }

        /**
         * Keys not listed return false so the default handling applies; every matched branch ends
         * in true.
         */
        override fun onPreferenceClick(preference: Preference): Boolean {
            when {
                "pref_manage_blocked_sources" == preference.key -> {
                    requireActivity().startActivity(
                        Intent(
                            requireActivity(), BlockedSourcesActivity::class.java
                        )
                    )
                }
                "pref_appwidgets" == preference.key -> {
                    requireActivity().startActivity(
                        Intent(
                            requireActivity(),
                            AppWidgetsPreviewActivity::class.java
                        )
                    )
                }
                "pref_help_and_support" == preference.key -> {
                    requireActivity().startActivity(
                        Intent(
                            requireActivity(),
                            HelpAndSupportWebViewActivity::class.java
                        )
                    )
                }
                "pref_open_source_software" == preference.key -> {
                    val context = requireActivity()

                    val title = context.getString(R.string.notices_title)

                    val close = context.getString(R.string.notices_close)

                    val style = context.getString(R.string.notices_default_style)

                    val rawId = R.raw.open_source_software

                    // The id must resolve to a raw resource before it is opened; a wrong type, a
                    // read error or a parse error is rethrown as IllegalStateException and is not
                    // caught here, so the dialog never opens with partial notices.
                    val notices: Notices = try {
                        context.resources.run {
                            if ("raw" != getResourceTypeName(rawId)) {
                                throw IllegalStateException("not a raw resource")
                            }
                            parseNotices(openRawResource(rawId))
                        }
                    } catch (e: Exception) {
                        throw IllegalStateException(e)
                    }

                    // Shows the short notice form and leaves out the dialog library's own license,
                    // styled with the CSS string from resources.
                    LicensesDialog.Builder(context)
                        .setNotices(notices)
                        .setShowFullLicenseText(false)
                        .setIncludeOwnLicense(false)
                        .setNoticesCssStyle(style)
                        .setTitle(title)
                        .setCloseText(close)
                        .build()
                        .show()
                }
                "pref_privacy_policy" == preference.key -> {
                    // If no app can view the URL, starting the activity throws and a toast is
                    // shown instead.
                    try {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.privacy_policy_url))
                            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    } catch (e: Exception) {
                        requireActivity().showToast(R.string.toast_activity_not_found)
                    }
                }
                else -> return false
            }
            return true
        }

        /**
         * A count of 3 makes the entry visible with the summary text formatted with 3; a count of
         * 0 hides it and selects the empty text.
         */
        fun updateBlockedSourcesSummary(preference: Preference, blockedSourcesCount: Int) {
            preference.isVisible = blockedSourcesCount > 0
            preference.summary = getString(
                if (blockedSourcesCount == 0) R.string.blocked_sources_empty_text else R.string.blocked_sources_summary_text,
                blockedSourcesCount
            )
        }

    }

    /**
     * Null until onCreate. The cast requires the layout to host a SettingsFragment under
     * settings_fragment, or it throws.
     */
    private var settingsFragment: SettingsFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_custom_content_settings)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        settingsFragment =
            supportFragmentManager.findFragmentById(R.id.settings_fragment) as SettingsFragment


        // native banner load
        findViewById<LifecycleAwareNativeAdView>(R.id.native_banner).makeRequest(lifecycle)
    }

    /**
     * Trace: presses 1 to 3 only count, presses 4 to 6 show "4 of 7" through "6 of 7", and press 7
     * enables developer options. Other keys, key-up events and presses after enabling fall through
     * to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var result = false

        // use volume down to enable developer options
        settingsFragment?.run {
            if (!this.developerEnabled && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event?.action == KeyEvent.ACTION_DOWN) {
                handler.removeCallbacks(resetTapRunnable)
                tapCount++

                // if pressed 7 times or more, enable developer options
                if (tapCount >= 7) {
                    // Set before saving and adding the entry, so later presses skip the counting
                    // branch straight away.
                    this.developerEnabled = true
                    addDeveloperOptionsPreference()

                    // save the new developer mode value
                    requireActivity().getPreferenceStore().set("developer_mode", true)

                    toast?.cancel()
                    toast =
                        Toast.makeText(requireActivity(), "Developer options enabled", Toast.LENGTH_SHORT)
                    toast!!.show()
                } else {
                    handler.postDelayed(resetTapRunnable, 1000)
                    if (tapCount >= 4) {
                        toast?.cancel()
                        toast =
                            Toast.makeText(requireActivity(), "$tapCount of 7", Toast.LENGTH_SHORT)
                        toast!!.show()
                    }
                }

                result = true
            }
        }

        // Consumed presses return true, which keeps them from the default handling that would
        // change the volume.
        return result || super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The ad-block branch reads both flags again, with resource defaults as fallback, so a change
     * to either key re-applies both; without an engine from the provider nothing is set.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String) {
        trackEvent("pref_changed", mapOf("key" to key))
        when {
            "pref_theme" == key -> applyTheme()
            "pref_sync" == key || "pref_sync_frequency" == key -> SyncFeedsWorker.restart(this)
            "pref_ad_block_enabled" == key || "pref_allow_acceptable_ads" == key -> {
                AdblockHelper.get().provider?.engine?.let { engine ->
                    engine.isEnabled = getPreferenceStore().getBoolean(
                        "pref_ad_block_enabled",
                        resources.getBoolean(R.bool.config_ad_block_enabled)
                    )
                    engine.isAcceptableAdsEnabled = getPreferenceStore().getBoolean(
                        "pref_allow_acceptable_ads",
                        resources.getBoolean(R.bool.config_allow_acceptable_ads)
                    )
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        getPreferenceStore().registerListener(this)
    }

    override fun onStop() {
        super.onStop()

        getPreferenceStore().unregisterListener(this)
    }

}
