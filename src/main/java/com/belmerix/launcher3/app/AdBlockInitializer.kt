/*
 * App Startup initializer that runs after the Firebase requests and HTTP client initializers. It
 * then constructs AdBlock with the context and returns itself as its result.
 */
package com.belmerix.launcher3.app

import android.content.Context
import androidx.annotation.Keep
import androidx.startup.Initializer
import com.belmerix.ads.block.AdBlock

@Keep
class AdBlockInitializer : Initializer<AdBlockInitializer> {

    override fun dependencies(): MutableList<Class<out Initializer<*>>> {
        return mutableListOf(
            FirebaseRequestsInitializer::class.java,
            HttpClientInitializer::class.java
        )
    }

    override fun create(context: Context): AdBlockInitializer {
        AdBlock(context)
        return this
    }
}
