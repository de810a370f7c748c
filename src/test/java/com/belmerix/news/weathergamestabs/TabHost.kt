package com.belmerix.news.weathergamestabs

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import android.content.Context

/** MoPub without its network start-up: the SDK is never ready, so no ad is asked for. */
@Implements(MoPub::class)
class ShadowMoPub {
    companion object {
        @JvmStatic
        @Implementation
        fun initializeSdk(context: Context, configuration: SdkConfiguration, listener: SdkInitializationListener?) {
        }
    }
}

/** Runs the main looper until [condition] holds (background work posts back to it), up to [timeoutMs]. */
fun waitOnMain(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** The titles that the list's rows show. */
fun RecyclerView.titles() = (0 until childCount).mapNotNull {
    getChildAt(it).findViewById<TextView>(ViewIds.title)?.takeIf { title -> title.isShown }?.text?.toString()
}

/** Lets the main looper's clock run, so that what the screens post with a delay runs too. */
fun settle(timeoutMs: Long = 10000, condition: () -> Boolean) = waitOnMain(timeoutMs) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    condition()
}
