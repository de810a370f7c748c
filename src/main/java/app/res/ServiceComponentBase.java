/*
 * Declares the single method through which a NewsFeedAppWidgetService receives its injected
 * dependencies.
 */
package app.res;

import com.belmerix.news.lib.appwidget.NewsFeedAppWidgetService;

/** The graph that injects services. */
public abstract class ServiceComponentBase implements ComponentHolder {
    public abstract void injectAppWidgetService(NewsFeedAppWidgetService newsFeedAppWidgetService);
}
