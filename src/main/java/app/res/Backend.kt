package app.res

/** A backend that [createBackend] picks: the preferred one unless it failed to load. */
interface Backend
