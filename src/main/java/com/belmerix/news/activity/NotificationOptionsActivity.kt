package com.belmerix.news.activity

import android.os.Bundle
import android.widget.CheckBox
import app.res.BaseCompatActivity
import com.belmerix.gdpr.lib.ConsentManagerImpl
import com.belmerix.news.lib.R

/** The notification options: one switch for personalised notifications, kept as the user's consent. */
class NotificationOptionsActivity : BaseCompatActivity() {

    /** Set by the graph (AppComponent.injectNotificationOptions); made here when the graph did not run. */
    lateinit var consentManager: ConsentManagerImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!::consentManager.isInitialized) {
            consentManager = ConsentManagerImpl(this)
        }
        setContentView(CheckBox(this).apply {
            setText(R.string.personalized_notifications)
            isChecked = consentManager.isConsentGiven
            setOnCheckedChangeListener { _, checked -> consentManager.setConsentGiven(checked) }
        })
    }
}
