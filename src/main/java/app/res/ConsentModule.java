package app.res;

/** The activity graph's module for the consent manager, which the graph makes per injection. */
public final class ConsentModule {
}
