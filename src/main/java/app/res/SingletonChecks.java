package app.res;

/** Checks on the graph's lazily made singletons. */
public final class SingletonChecks {
    private SingletonChecks() {
    }

    /**
     * Fails when a provider, while making a singleton, made another one for the same field: the
     * field then holds something other than its marker or the same instance.
     */
    public static Object checkReentrant(Object currentInstance, Object newInstance) {
        boolean isReentrant = !(currentInstance instanceof UninitializedMarker);
        if (isReentrant && currentInstance != newInstance) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: "
                    + currentInstance + " & " + newInstance + ". This is likely due to a circular dependency.");
        }
        return newInstance;
    }
}
