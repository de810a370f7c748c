package app.res

import com.vungle.warren.VungleSettings

/** The app's Vungle settings: SDK logging and ad auto-caching. */
class VungleConfig private constructor(val logEnabled: Boolean, val autoCacheEnabled: Boolean) : VungleSettings() {

    class VungleConfigBuilder {
        var logEnabled = false
        var autoCacheEnabled = false

        fun build() = VungleConfig(logEnabled, autoCacheEnabled)
    }
}
