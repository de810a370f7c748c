// Stand-in for Adblock Plus's AdblockWebView (org.adblockplus:adblock-android-webview is not served): a plain
// WebView that takes the engine provider and an events listener. No filtering runs in this build.
package org.adblockplus.libadblockplus.android.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.adblockplus.libadblockplus.android.AdblockEngineProvider;

public class AdblockWebView extends WebView {

    /** Hears the ad-blocking events of the page. */
    public interface EventsListener {
    }

    private AdblockEngineProvider provider;
    private EventsListener eventsListener;

    public AdblockWebView(Context context) {
        super(context);
    }

    public AdblockWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProvider(AdblockEngineProvider provider) {
        this.provider = provider;
    }

    public void setEventsListener(EventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }
}
