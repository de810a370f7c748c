package com.belmerix.news.activity

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.TwoStatePreference
import app.res.BaseCompatActivity
import com.belmerix.gdpr.lib.ConsentManagerImpl
import com.belmerix.news.lib.R

/**
 * The notification options: which pushes come (breaking news, headlines, announcements; the keys that
 * NewsMessageReceiver reads), and the user's consent to notifications picked from their interests.
 */
class NotificationOptionsActivity : BaseCompatActivity() {

    /** Set by the graph (AppComponent.injectNotificationOptions). */
    lateinit var consentManager: ConsentManagerImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_options)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    class OptionsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // The options live in the file that PreferenceStore and the rest of the app read.
            preferenceManager.sharedPreferencesName = getString(R.string.SHARED_PREFERENCES_KEY)
            setPreferencesFromResource(R.xml.notification_options, rootKey)
            val consentManager = (requireActivity() as NotificationOptionsActivity).consentManager
            findPreference<TwoStatePreference>("pref_notify_your_interests")?.apply {
                isChecked = consentManager.isConsentGiven
                setOnPreferenceChangeListener { _, checked ->
                    consentManager.setConsentGiven(checked as Boolean)
                    true
                }
            }
        }
    }
}
