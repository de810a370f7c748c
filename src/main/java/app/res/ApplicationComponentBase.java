package app.res;

import androidx.work.WorkerFactory;

import com.belmerix.launcher3.app.WorkManagerInitializer;
import com.belmerix.news.NewsApplication;
import com.belmerix.news.lib.notification.NotificationActionReceiver;

/**
 * The app's graph: it injects the application and the receivers, hands WorkManager its worker
 * factory and builds the graphs of services and activities.
 */
public abstract class ApplicationComponentBase implements ComponentHolder, WorkManagerInitializer.WorkerFactoryProvider {

    public abstract void injectApplication(NewsApplication newsApplication);

    public abstract void injectNotificationReceiver(NotificationActionReceiver notificationActionReceiver);

    public abstract AssistedWorkerFactory createWorkerMap();

    public abstract ApplicationComponentBuilder newComponentBuilder();

    public abstract ActivityRetainedComponentBuilder newRetainedBuilder();

    public abstract NewsNotificationDao getUserDao();

    @Override
    public WorkerFactory getWorkerFactory() {
        return createWorkerMap();
    }
}
