package app.res;

/** A module of the app's graph; its providers are the graph's provide methods. */
public final class SettingsModule {
}
