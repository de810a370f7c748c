/*
 * Dagger factory that produces a ScheduledListenerDispatcher from a listening executor, a
 * scheduled executor service and a listener set. Each get call pulls new values from the providers
 * and checks that the listening executor is non-null. It then wraps the set from the listener
 * provider's factory in a new ListenerSet.
 */
package app.res;

import androidx.media2.exoplayer.external.util.Assertions;

import dagger.internal.Factory;
import dagger.internal.SetFactory;

import javax.inject.Provider;

import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

/** Creates a {@link ScheduledListenerDispatcher} from its provided dependencies. */
public final class ScheduledExecutorServiceFactory implements Factory {
    public final Provider<ListeningExecutor> listeningExecutorProvider;
    public final Provider<ScheduledExecutorService> executorProvider;
    public final Provider<ListenerSet> listenerSetProvider;

    public ScheduledExecutorServiceFactory(Provider<ListeningExecutor> listeningExecutorProvider, Provider<ScheduledExecutorService> executorProvider,
                             Provider<ListenerSet> listenerSetProvider) {
        this.listeningExecutorProvider = listeningExecutorProvider;
        this.executorProvider = executorProvider;
        this.listenerSetProvider = listenerSetProvider;
    }

    @Override
    public final Object get() {
        final ListeningExecutor listeningExecutor = this.listeningExecutorProvider.get();
        // Fails fast when the provider gives no executor.
        Assertions.checkNotNull(listeningExecutor);
        final ScheduledExecutorService executor = this.executorProvider.get();
        // Requires listenerSetProvider to be a ListenerSetProvider whose setFactory is a
        // SetFactory; any other type fails with ClassCastException. The set is read from that
        // factory directly, not through the provider's own get.
        final Set set = ((SetFactory) ((ListenerSetProvider) listenerSetProvider).setFactory).get();
        final ListenerSet listenerSet = new ListenerSet(set);
        return new ScheduledListenerDispatcher(listeningExecutor, executor, listenerSet);
    }
}
