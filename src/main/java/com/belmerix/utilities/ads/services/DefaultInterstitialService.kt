/*
 * Decides when to show an interstitial for a named screen, then runs a pending action the caller
 * supplied. Loading goes through HubInterstitialActivity and registers this service as an observer
 * of the activity's lifecycle. Showing requires the remote settings to enable the screen, enough
 * time since the stored last view, enough counted events and an ad already loaded. The pending
 * action runs at once when no ad is shown, or on the activity's next resume after showAd is
 * called, and is then cleared.
 */
package com.belmerix.utilities.ads.services

import androidx.activity.ComponentActivity
import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.res.InterstitialEvent
import app.res.InterstitialListener
import app.res.InterstitialRepository
import common.Logger
import com.belmerix.utilities.ads.models.ScreenConfig
import com.belmerix.utilities.ads.ui.HubInterstitialActivity
import com.mopub.mobileads.MoPubErrorCode
import java.time.OffsetDateTime
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

@Keep
class DefaultInterstitialService(
    val activity: ComponentActivity,
    val repo: InterstitialRepository,
    private val config: InterstitialScreenConfig
) : InterstitialService, LifecycleObserver {
    //We are using a code block to represent some pending event so it can be executed "After" an interstitial is displayed.
    private var codeToBeBlockedByInterstitial: (() -> Unit)? = null

    /**
     * Returns true when no time is recorded; otherwise only when strictly more seconds have
     * passed, so a view 60 s ago with a 60 s minimum gives false.
     */
    private fun hasBeenEnoughTime(time: OffsetDateTime?, seconds: Int): Boolean {
        var res = true
        if (time != null) {
            val now = OffsetDateTime.now()
            val diff = ChronoUnit.SECONDS.between(time, now)
            res = diff > seconds
        }
        return res
    }

    //Runs the pending code block once and clears it.
    private fun runBlockedCode() {
        codeToBeBlockedByInterstitial?.invoke()
        // Clearing stops a later resume from running the same action a second time.
        codeToBeBlockedByInterstitial = null
    }

    /**
     * All three checks must pass; an event count of 5 against a threshold of 5 passes.
     */
    private suspend fun shouldShowInterstitial(screenName: String, config: ScreenConfig): Boolean {
        val data = repo.getInterstitial(screenName)
        var res = hasBeenEnoughTime(
            data.lastViewedTime,
            config.minNumOfSecondsBetweenDisplaying
        )
        res = res and (data.eventCount >= config.eventThreshold)
        res = res and HubInterstitialActivity.isLoaded(screenName)
        return res
    }

    override fun loadInterstitial(adUnitId: String, screenName: String) {
        loadInterstitial(adUnitId, screenName, null)
    }

    override suspend fun loadInterstitialAsFlow(adUnitId: String, screenName: String): Flow<InterstitialEvent> =
        callbackFlow {
            val listener = object : InterstitialListener() {
                override fun onLoaded() {
                    trySend(InterstitialEvent.Loaded)
                }

                override fun onFailed(errorCode: Int) {
                    trySend(InterstitialEvent.Failed)
                }
            }

            // The load call is made on the main thread.
            withContext(Dispatchers.Main) {
                loadInterstitial(adUnitId, screenName, listener)
            }
            awaitClose()
        }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        runBlockedCode()
    }

    override suspend fun resetEventCountFor(screenName: String) {
        val time = OffsetDateTime.now()
        // Zeroes the count and passes the current time to the repository alongside it.
        repo.setEventCount(screenName, 0, time)
    }


    override fun showInterstitialAndRunBlockedCode(screenName: String, onComplete: () -> Unit) {
        // Stored before any check, so each path ends in runBlockedCode: at once when disabled, on
        // the main thread when no ad is due or showing throws, or on resume after a shown ad.
        codeToBeBlockedByInterstitial = onComplete
        config.getScreenConfig(screenName).takeIf { it.enabled }?.let { config ->
            CoroutineScope(Dispatchers.IO).launch {
                if (shouldShowInterstitial(screenName, config)) {
                    try {
                        HubInterstitialActivity.showAd(activity)
                        resetEventCountFor(screenName)
                    } catch (e: Exception) {
                        Logger.d("showInterstitial: error. ${e.message}")
                        withContext(Dispatchers.Main) {
                            runBlockedCode()
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        runBlockedCode()
                    }
                }
            }
        } ?: runBlockedCode()
    }

    private fun loadInterstitial(
        adUnitId: String,
        screenName: String,
        listener: InterstitialListener?
    ) {
        // Adding the same observer again has no effect, so repeated loads register it only once.
        activity.lifecycle.addObserver(this)
        // An empty ad unit id, or an ad already loaded or loading for this screen, skips the
        // request; the listener hears at once that the ad is loaded, or that this call loads none.
        if (adUnitId.length > 0 && !HubInterstitialActivity.isLoaded(screenName) && !HubInterstitialActivity.isLoading(
                screenName
            )
        ) {
            HubInterstitialActivity.loadAd(activity, adUnitId, screenName, listener)
        } else if (HubInterstitialActivity.isLoaded(screenName)) {
            listener?.onLoaded()
        } else {
            listener?.onFailed(MoPubErrorCode.UNSPECIFIED.intCode)
        }
    }


}
