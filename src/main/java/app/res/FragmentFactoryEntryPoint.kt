package app.res

/** The fragment graph's entry point to its view-model factory. */
interface FragmentFactoryEntryPoint {
    fun getViewModelFactoryProvider(): ViewModelFactoryProvider?
}
