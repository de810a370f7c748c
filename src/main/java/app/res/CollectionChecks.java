package app.res;

/** Checks on the sizes that the graph's maps and sets are built with. */
public final class CollectionChecks {
    private CollectionChecks() {
    }

    public static int checkNonnegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }
        return value;
    }
}
