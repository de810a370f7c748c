package app.res;

/** The lifecycle of an activity graph that outlives configuration changes. */
public interface RetainedLifecycle {
    void addOnClearedListener(Runnable listener);

    void removeOnClearedListener(Runnable listener);
}
