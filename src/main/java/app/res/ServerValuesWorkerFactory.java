/*
 * Acts as a ChildWorkerFactory that builds a new ServerValuesWorker from the context and
 * parameters passed to each create call.
 */
package app.res;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.belmerix.launcher3.config.ServerValuesWorker;

/** Builds ServerValuesWorker. */
public final class ServerValuesWorkerFactory implements ChildWorkerFactory {
    private final AppComponent component;

    public ServerValuesWorkerFactory(AppComponent component) {
        this.component = component;
    }

    @Override
    public ListenableWorker create(Context appContext, WorkerParameters params) {
        return new ServerValuesWorker(appContext, params);
    }
}
