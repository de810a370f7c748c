package app.res

/** Orders providers by their [ProviderFilter] priority, lowest first. */
class ProviderComparator<T>(private val filter: ProviderFilter<T>) : Comparator<T> {
    override fun compare(first: T, second: T): Int =
        filter.getPriority(first).compareTo(filter.getPriority(second))
}
