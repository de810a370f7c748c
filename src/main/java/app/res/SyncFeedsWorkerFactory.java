/*
 * Each create call builds a fresh SyncFeedsWorker from the given context and work parameters. It
 * adds the settings store and the feed and entry DAOs, read from the AppComponent held since
 * construction.
 */
package app.res;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.belmerix.news.lib.service.SyncFeedsWorker;

/** Builds SyncFeedsWorker with the settings and the feed DAOs. */
public final class SyncFeedsWorkerFactory implements ChildWorkerFactory {
    private final AppComponent component;

    public SyncFeedsWorkerFactory(AppComponent component) {
        this.component = component;
    }

    @Override
    public ListenableWorker create(Context appContext, WorkerParameters params) {
        return new SyncFeedsWorker(appContext, params, component.providePrefsStore(), component.provideRssFeedDao(),
                component.provideFeedEntryDao());
    }
}
