/*
 * Holds RetainedLifecycleImpl, a one-shot cleared signal for a retained graph. Listeners are kept
 * in insertion order until dispatchOnCleared marks the lifecycle cleared and runs each of them.
 * Adding a listener after that throws.
 */
package app.res;

import java.util.LinkedHashSet;
import java.util.Set;

/** Keeps the graphs that activities retain across configuration changes. */
public final class RetainedComponentManager {
    private RetainedComponentManager() {
    }

    /** Tells its listeners once, when the retained graph is cleared. */
    public static final class RetainedLifecycleImpl implements RetainedLifecycle {
        private final Set<Runnable> listeners = new LinkedHashSet<>();
        private boolean cleared;

        @Override
        public void addOnClearedListener(Runnable listener) {
            if (cleared) {
                throw new IllegalStateException("There was a race between the call to add/remove a listener and onCleared.");
            }
            listeners.add(listener);
        }

        @Override
        public void removeOnClearedListener(Runnable listener) {
            listeners.remove(listener);
        }

        public void dispatchOnCleared() {
            // Set before any listener runs, so a listener that tries to add another one gets
            // IllegalStateException.
            cleared = true;
            for (Runnable listener : listeners) {
                listener.run();
            }
        }
    }
}
