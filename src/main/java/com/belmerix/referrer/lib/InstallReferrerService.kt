package com.belmerix.referrer.lib

import android.content.Context
import android.net.Uri
import app.res.AnalyticsTracker
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.belmerix.referrer.lib.util.FbReferrerContent
import com.belmerix.referrer.lib.util.FbReferrerUtils
import com.google.gson.Gson
import timber.log.Timber

/**
 * Reads the Play install referrer once per install: on the first start it asks the Play Store for
 * the referrer, keeps it in the preferences and logs its campaign (utm_source, utm_medium,
 * utm_campaign) as an analytics event. Later starts do nothing. Facebook's encrypted referrer
 * content (utm_content) is decrypted with [fbReferrerKey] and its fields logged with the campaign;
 * the app keeps no such key, so without one the content is left as it is.
 */
class InstallReferrerService @JvmOverloads constructor(context: Context, private val fbReferrerKey: String = "") {

    private val appContext = context.applicationContext ?: context
    private val prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    init {
        if (!prefs.getBoolean(KEY_DONE, false)) {
            runCatching { connect() }.onFailure { Timber.w(it, "install referrer unavailable") }
        }
    }

    private fun connect() {
        val client = InstallReferrerClient.newBuilder(appContext).build()
        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        runCatching { onReferrer(client.installReferrer.installReferrer) }
                            .onFailure { Timber.w(it, "install referrer read failed") }
                        prefs.edit().putBoolean(KEY_DONE, true).apply()
                    }
                    // Not supported here: nothing will ever come, so the question is not asked again.
                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED ->
                        prefs.edit().putBoolean(KEY_DONE, true).apply()
                    else -> Timber.d("install referrer response %d", responseCode)
                }
                runCatching { client.endConnection() }
            }

            override fun onInstallReferrerServiceDisconnected() {
            }
        })
    }

    private fun onReferrer(referrer: String?) {
        if (referrer.isNullOrEmpty()) return
        prefs.edit().putString(KEY_REFERRER, referrer).apply()
        val query = Uri.parse("?$referrer")
        val params = HashMap<String, String>()
        for (key in CAMPAIGN_KEYS) {
            query.getQueryParameter(key)?.let { params[key] = it }
        }
        val fbContent = query.getQueryParameter(KEY_CONTENT)?.let {
            runCatching { Gson().fromJson(it, FbReferrerContent::class.java) }.getOrNull()
        }
        if (fbReferrerKey.isNotEmpty() && fbContent?.source != null) {
            runCatching { params.putAll(FbReferrerUtils.decryptFbContent(fbContent, fbReferrerKey)) }
                .onFailure { Timber.w(it, "facebook referrer content not decrypted") }
        }
        AnalyticsTracker.getInstance(appContext).logEventWithParams(EVENT_INSTALL_REFERRER, params)
    }

    companion object {
        const val PREFS_NAME = "install_referrer"
        const val KEY_DONE = "referrer_read"
        const val KEY_REFERRER = "referrer"
        const val EVENT_INSTALL_REFERRER = "install_referrer"
        private const val KEY_CONTENT = "utm_content"
        private val CAMPAIGN_KEYS = listOf("utm_source", "utm_medium", "utm_campaign")
    }
}
