/*
 * Contract for loading interstitials per screen, directly or as a flow of load events, resetting
 * event counts, and showing an ad before a follow-up action.
 */
package com.belmerix.utilities.ads.services

import androidx.annotation.Keep
import app.res.InterstitialEvent
import kotlinx.coroutines.flow.Flow

@Keep
interface InterstitialService {
    fun loadInterstitial(adUnitId: String, screenName: String)
    suspend fun loadInterstitialAsFlow(adUnitId: String, screenName: String): Flow<InterstitialEvent>
    suspend fun resetEventCountFor(screenName: String)
    fun showInterstitialAndRunBlockedCode(screenName: String, onComplete: () -> Unit)
}
