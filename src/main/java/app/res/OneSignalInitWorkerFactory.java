package app.res;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;


/** The graph's entry for com.belmerix.news.worker.OneSignalInitWorker, a worker that no part of the app holds or enqueues: it builds none, so WorkManager's default factory answers. */
public final class OneSignalInitWorkerFactory implements ChildWorkerFactory {
    private final AppComponent component;

    public OneSignalInitWorkerFactory(AppComponent component) {
        this.component = component;
    }

    @Override
    public ListenableWorker create(Context appContext, WorkerParameters params) {
        return null;
    }
}
