/*
 * Each create call takes the settings store and the feed and entry DAOs from the AppComponent it
 * was built with. It passes them, with the context and work parameters, into a new SyncFeedWorker.
 */
package app.res;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.belmerix.news.lib.service.SyncFeedWorker;

/** Builds SyncFeedWorker with the settings and the feed DAOs. */
public final class SyncFeedWorkerFactory implements ChildWorkerFactory {
    private final AppComponent component;

    public SyncFeedWorkerFactory(AppComponent component) {
        this.component = component;
    }

    @Override
    public ListenableWorker create(Context appContext, WorkerParameters params) {
        return new SyncFeedWorker(appContext, params, component.providePrefsStore(), component.provideRssFeedDao(),
                component.provideFeedEntryDao());
    }
}
