/*
 * Creates the NotificationService worker for WorkManager, taking the feed, feed entry and
 * notification DAOs from the app component.
 */
package app.res;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.belmerix.news.lib.notification.NotificationService;

/** Builds the NotificationService worker with the feed and notification DAOs. */
public final class NotificationServiceFactory implements ChildWorkerFactory {
    private final AppComponent component;

    public NotificationServiceFactory(AppComponent component) {
        this.component = component;
    }

    @Override
    public ListenableWorker create(Context appContext, WorkerParameters params) {
        // The DAOs are fetched from the component on each create call, so every worker receives
        // them when it is built.
        return new NotificationService(appContext, params, component.provideRssFeedDao(), component.provideFeedEntryDao(),
                component.newsNotificationDao());
    }
}
