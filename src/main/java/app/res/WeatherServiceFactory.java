package app.res;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.belmerix.news.lib.worker.CurrentConditionsWorker;

/**
 * The graph's entry for com.belmerix.launcher3.weather.WeatherService: work queued under that name
 * fetches the current weather of the last known place, which CurrentConditionsWorker does, so it
 * builds that worker with the location manager.
 */
public final class WeatherServiceFactory implements ChildWorkerFactory {
    private final AppComponent component;

    public WeatherServiceFactory(AppComponent component) {
        this.component = component;
    }

    @Override
    public ListenableWorker create(Context appContext, WorkerParameters params) {
        return new CurrentConditionsWorker(appContext, params, component.provideLocationManager());
    }
}
