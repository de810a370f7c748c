package app.res;

/** Stands in a lazily filled graph field until its instance is made; it is also that field's lock. */
public final class UninitializedMarker {
}
