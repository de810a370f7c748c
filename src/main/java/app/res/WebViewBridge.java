/*
 * Holds a WebView together with its ad manager, options object and JavaScript interface name in
 * final fields, plus a handler list and a name-keyed handler map.
 */
package app.res;

import android.webkit.WebView;

import com.google.android.gms.internal.ads.zzfek;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WebViewBridge {
    public final String interfaceName;
    public final String jsPrefix;
    public final AdWebViewManager manager;
    public final zzfek options;
    /**
     * Both handler collections start empty; the constructor adds none.
     */
    public final List<WebViewHandler> handlers = new ArrayList();
    public final Map<String, WebViewHandler> handlersByName = new HashMap();
    public final WebView webView;

    public WebViewBridge(AdWebViewManager manager, WebView webView, String content, String interfaceName, zzfek options) {
        this.manager = manager;
        this.webView = webView;
        this.options = options;
        this.interfaceName = interfaceName;
        this.jsPrefix = "";
    }
}
