package app.res

/** A dependency graph: [resolveComponent] casts it to the entry point that is asked for. */
interface ComponentHolder
