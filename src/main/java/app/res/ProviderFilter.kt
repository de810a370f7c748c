package app.res

/** Chooses and ranks the service providers that [loadServiceProviders] returns. */
interface ProviderFilter<T> {
    fun isAvailable(provider: T): Boolean

    fun getPriority(provider: T): Int
}
