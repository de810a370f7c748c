package com.belmerix.news.weathergamestabs

import android.os.Looper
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
