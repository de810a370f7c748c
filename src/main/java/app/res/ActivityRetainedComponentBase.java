package app.res;

import com.belmerix.launcher3.location.LocationManager;

/** The graph that an activity keeps across configuration changes; it builds the activity graphs. */
public abstract class ActivityRetainedComponentBase implements ComponentHolder {
    public abstract RetainedLifecycle getRetainedLifecycle();

    public abstract RssFeedDao getRssFeedDao();

    public abstract LocationManager getLocationManager();

    public abstract ActivityComponentBuilder newActivityBuilder();
}
