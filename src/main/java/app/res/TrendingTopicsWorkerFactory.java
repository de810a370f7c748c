/*
 * Each create call builds a new TrendingTopicsWorker from the given context and work parameters.
 * It adds the feed and entry DAOs taken from the held AppComponent; no settings store is passed.
 */
package app.res;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.belmerix.news.lib.worker.TrendingTopicsWorker;

/** Builds TrendingTopicsWorker with the feed DAOs. */
public final class TrendingTopicsWorkerFactory implements ChildWorkerFactory {
    private final AppComponent component;

    public TrendingTopicsWorkerFactory(AppComponent component) {
        this.component = component;
    }

    @Override
    public ListenableWorker create(Context appContext, WorkerParameters params) {
        return new TrendingTopicsWorker(appContext, params, component.provideRssFeedDao(), component.provideFeedEntryDao());
    }
}
