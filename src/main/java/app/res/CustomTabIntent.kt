package app.res

import android.content.Intent
import android.os.Bundle

/**
 * A custom tab to open: the view intent that [openCustomTab] points at a custom tabs browser, and
 * its start options.
 */
class CustomTabIntent(val intent: Intent, val options: Bundle? = null)
