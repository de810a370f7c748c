package app.res;

/** The activity graph's module for the app review service, which the graph makes per injection. */
public final class AppReviewModule {
}
