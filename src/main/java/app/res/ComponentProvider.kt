package app.res

/** Holds a dependency graph, e.g. the Application, an activity or a fragment. */
interface ComponentProvider {
    fun provideComponent(): Any?
}
