package app.res;

/** Builds the graph that an activity keeps across configuration changes. */
public interface ActivityRetainedComponentBuilder {
    ActivityRetainedComponentBase build();
}
