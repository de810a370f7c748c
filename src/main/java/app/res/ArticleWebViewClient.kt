/*
 * Passes the start and finish of each page load in a web view on to the handlers set on
 * articleView, after the default handling.
 */
package app.res

import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import com.belmerix.news.lib.widget.FeedArticleRecyclerView

/** Tells [articleView]'s onPageStarted and onPageFinished handlers about its web view's pages. */
class ArticleWebViewClient(private val articleView: FeedArticleRecyclerView, private val context: Context) : WebViewClient() {

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // With ?.invoke, the call is skipped when no handler is set.
        articleView.onPageStarted?.invoke(view, url)
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        articleView.onPageFinished?.invoke(view, url)
    }
}
