package app.res

import android.webkit.WebChromeClient
import android.webkit.WebView

/** The chrome client of the article reader's [webView]. */
class ArticleWebChromeClient(private val webView: WebView) : WebChromeClient()
