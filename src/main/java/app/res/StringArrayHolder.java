/*
 * Wraps a string array, stored by reference as values without copying.
 */
package app.res;

public final class StringArrayHolder {
    public final String[] values;

    public StringArrayHolder(String name, String[] values) {
        this.values = values;
    }
}
