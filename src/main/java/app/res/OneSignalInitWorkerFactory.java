/*
 * Creates OneSignalInitWorker for WorkManager from the context and parameters it is given.
 */
package app.res;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.belmerix.news.worker.OneSignalInitWorker;

/** Builds OneSignalInitWorker. */
public final class OneSignalInitWorkerFactory implements ChildWorkerFactory {
    private final AppComponent component;

    public OneSignalInitWorkerFactory(AppComponent component) {
        this.component = component;
    }

    @Override
    public ListenableWorker create(Context appContext, WorkerParameters params) {
        // The worker is built from WorkManager's context and parameters alone.
        return new OneSignalInitWorker(appContext, params);
    }
}
