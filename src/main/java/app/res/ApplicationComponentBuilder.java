package app.res;

import android.app.Service;

/** Builds the graph that injects a service. */
public interface ApplicationComponentBuilder {
    ApplicationComponentBuilder service(Service service);

    ServiceComponentBase build();
}
