package app.res;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;


/** The graph's entry for com.belmerix.launcher3.weather.WeatherService, a worker that no part of the app holds or enqueues: it builds none, so WorkManager's default factory answers. */
public final class WeatherServiceFactory implements ChildWorkerFactory {
    private final AppComponent component;

    public WeatherServiceFactory(AppComponent component) {
        this.component = component;
    }

    @Override
    public ListenableWorker create(Context appContext, WorkerParameters params) {
        return null;
    }
}
