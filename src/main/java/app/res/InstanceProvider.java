package app.res;

import javax.inject.Provider;

/** Hands out an instance of the graph: a view model, a worker factory. */
public interface InstanceProvider<T> extends Provider<T> {
}
