package app.res;

import com.belmerix.launcher3.app.WorkManagerInitializer;
import com.belmerix.news.NewsApplication;
import com.belmerix.news.lib.notification.NotificationActionReceiver;

import common.NotificationEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The app's graph: it injects the application and the receivers, hands WorkManager its worker
 * factory, gives the notification receivers what they record with and builds the graphs of
 * services and activities.
 */
public abstract class ApplicationComponentBase implements ComponentHolder, GeneratedComponent,
        WorkManagerInitializer.WorkerFactoryProvider, NotificationEntryPoint {

    public abstract void injectApplication(NewsApplication newsApplication);

    public abstract void injectNotificationReceiver(NotificationActionReceiver notificationActionReceiver);

    public abstract ApplicationComponentBuilder newComponentBuilder();

    public abstract ActivityRetainedComponentBuilder newRetainedBuilder();
}
