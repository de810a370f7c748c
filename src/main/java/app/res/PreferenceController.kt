package app.res

import android.content.Context

/**
 * Decides the state of a controlled preference. This base controller leaves the preference as its
 * XML declares it; subclasses named in a preference's `controller` attribute take a Context.
 */
open class PreferenceController(val context: Context)
