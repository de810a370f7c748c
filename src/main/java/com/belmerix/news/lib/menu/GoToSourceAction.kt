/*
 * Opens an article's source page in a Custom Tabs browser view from a menu. The title is fixed
 * once, at construction, from the entry passed in. A click builds a VIEW intent carrying Custom
 * Tabs extras and starts it with the entry's source URL, or its link when there is no source URL.
 */
package com.belmerix.news.lib.menu

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.belmerix.news.lib.data.user.model.ArticleEntry
import androidx.core.content.ContextCompat
import common.Logger
import common.MenuAction
import common.R
import common.UriUtils

class GoToSourceAction(context: Context, entry: ArticleEntry) : MenuAction {
    /**
     * The go_to_ string is formatted with the source URL's host, after UriUtils.hostExcludeWww,
     * when sourceUrl is non-null. Otherwise it uses the plain source name.
     */
    override val title = context.getString(R.string.go_to_, entry.sourceUrl?.let { UriUtils.hostExcludeWww(Uri.parse(it)) } ?: entry.source)

    override val icon: Int = R.drawable.ic_link_white_24dp

    /**
     * The lambda's own ArticleEntry argument is never read. The URL comes from the constructor's
     * entry, captured together with the context.
     */
    override val onClick: (ArticleEntry) -> Unit = {
        // Prefix the message with the calling class, method and line
        val caller = Throwable().stackTrace[0]
        Logger.d(
            "${caller.className.substringAfterLast('.')}:${caller.methodName}[${caller.lineNumber}] - onClick: action clicked"
        )
        // Custom Tabs view intent with default options
        val customTabIntent = Intent("android.intent.action.VIEW")
        if (!customTabIntent.hasExtra("android.support.customtabs.extra.SESSION")) {
            val sessionBundle = Bundle()
            // Under the Custom Tabs protocol, the SESSION extra's presence marks the intent as a
            // Custom Tab even with a null binder. A freshly built intent has no extras, so this
            // branch always runs.
            sessionBundle.putBinder("android.support.customtabs.extra.SESSION", null)
            customTabIntent.putExtras(sessionBundle)
        }
        customTabIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)
        // Default color scheme params: all unset, so their bundle is empty.
        customTabIntent.putExtras(Bundle())
        customTabIntent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0)
        customTabIntent.data = Uri.parse(entry.sourceUrl ?: entry.link)
        ContextCompat.startActivity(context, customTabIntent, null)
    }
}
