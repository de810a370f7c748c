package app.res

/** The activity graph's entry point to its view-model factory. */
interface ActivityFactoryEntryPoint {
    fun getViewModelFactoryProvider(): ViewModelFactoryProvider?
}
