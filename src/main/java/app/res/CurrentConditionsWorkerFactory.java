/*
 * Creates the current-conditions worker for WorkManager, passing on the app context and the work
 * parameters, with a location manager asked from the app graph on each call.
 */
package app.res;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.belmerix.news.lib.worker.CurrentConditionsWorker;

/** Builds CurrentConditionsWorker with the location manager. */
public final class CurrentConditionsWorkerFactory implements ChildWorkerFactory {
    private final AppComponent component;

    public CurrentConditionsWorkerFactory(AppComponent component) {
        this.component = component;
    }

    @Override
    public ListenableWorker create(Context appContext, WorkerParameters params) {
        return new CurrentConditionsWorker(appContext, params, component.provideLocationManager());
    }
}
