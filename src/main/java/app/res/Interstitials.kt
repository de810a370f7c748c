package app.res

import android.content.Context
import java.time.OffsetDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** What a screen's interstitial load reports. */
sealed class InterstitialEvent {
    object Loaded : InterstitialEvent()
    object Failed : InterstitialEvent()
}

/** Told when a screen's interstitial has loaded or failed to load. */
abstract class InterstitialListener {
    abstract fun onLoaded()

    abstract fun onFailed(errorCode: Int)
}

/** A screen's interstitial record: the events counted since the last one shown, and when that was. */
data class Interstitial(val screenName: String, val eventCount: Int, val lastViewedTime: OffsetDateTime?)

/** The screens' interstitial records, kept in the app's preferences. */
class InterstitialRepository(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    suspend fun getInterstitial(screenName: String): Interstitial = withContext(Dispatchers.IO) {
        Interstitial(screenName, prefs.getInt("$screenName.event_cnt", 0),
            prefs.getString("$screenName.last_viewed_time", null)?.let { OffsetDateTime.parse(it) })
    }

    suspend fun setEventCount(screenName: String, count: Int, time: OffsetDateTime?) = withContext(Dispatchers.IO) {
        prefs.edit().putInt("$screenName.event_cnt", count)
            .putString("$screenName.last_viewed_time", time?.toString()).commit()
    }

    companion object {
        const val PREFS_NAME = "interstitials"
    }
}
