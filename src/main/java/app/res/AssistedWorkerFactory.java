package app.res;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import java.util.Map;

/**
 * The worker factory that WorkManager is configured with: a worker whose class name the graph maps
 * is built by that entry's factory; any other worker is left to WorkManager's default factory.
 */
public final class AssistedWorkerFactory extends WorkerFactory {
    private final Map<String, ? extends InstanceProvider<?>> workerFactories;

    public AssistedWorkerFactory(Map<String, ? extends InstanceProvider<?>> workerFactories) {
        this.workerFactories = workerFactories;
    }

    @Nullable
    @Override
    public ListenableWorker createWorker(@NonNull Context appContext, @NonNull String workerClassName,
            @NonNull WorkerParameters workerParameters) {
        InstanceProvider<?> provider = workerFactories.get(workerClassName);
        if (provider == null) {
            return null;
        }
        return ((ChildWorkerFactory) provider.get()).create(appContext, workerParameters);
    }
}
