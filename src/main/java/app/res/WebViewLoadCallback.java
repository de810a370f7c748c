/*
 * Turns a web view's load outcome into the state of a settable future: success sets a null result,
 * and failure sets an exception with a fixed message.
 */
package app.res;

import com.google.common.util.concurrent.SettableFuture;

/**
 * Completes a {@link SettableFuture} when the ad web view has finished loading.
 */
public final class WebViewLoadCallback implements WebViewLoadListener {
    public final SettableFuture<Object> resultHolder;

    public WebViewLoadCallback(SettableFuture<Object> resultHolder) {
        this.resultHolder = resultHolder;
    }

    @Override
    public final void onLoadFinished(boolean success) {
        if (success) {
            // Waiters learn only that loading completed; the value is null.
            this.resultHolder.set(null);
        }
        else {
            this.resultHolder.setException(new Exception("Ad Web View failed to load."));
        }

    }
}
