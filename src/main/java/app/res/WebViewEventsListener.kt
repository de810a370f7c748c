package app.res

import org.adblockplus.libadblockplus.android.webview.AdblockWebView

/** The article reader's listener of its web view's ad-blocking events; it needs none of them. */
class WebViewEventsListener : AdblockWebView.EventsListener
