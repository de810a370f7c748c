package com.belmerix.gdpr.lib

import android.content.Context
import app.res.BaseCompatActivity

/**
 * The user's consent to personalised notifications and ads, kept in the app's preferences. Until
 * the user answers, there is no consent.
 */
class ConsentManagerImpl(activity: BaseCompatActivity) {

    private val prefs = activity.applicationContext
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    val hasAnswered: Boolean
        get() = prefs.contains(KEY_CONSENT)

    val isConsentGiven: Boolean
        get() = prefs.getBoolean(KEY_CONSENT, false)

    fun setConsentGiven(given: Boolean) {
        prefs.edit().putBoolean(KEY_CONSENT, given).apply()
    }

    companion object {
        const val PREFS_NAME = "gdpr_consent"
        const val KEY_CONSENT = "consent_given"
    }
}
