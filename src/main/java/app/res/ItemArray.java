package app.res;

import java.util.Arrays;

/** A collection of {@link Item}s. */
public final class ItemArray {

  public final Item[] items;

  /** @param items The {@link Item}s contained by the data. */
  public ItemArray(Item... items) {
    // The array is stored as passed, without a copy, so later changes to it show here.
    this.items = items;
  }

  /** Returns the item with the given index. */
  public final Item getItem(int index) {
    return items[index];
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null || getClass() != other.getClass()) {
      return false;
    }
    ItemArray itemArray = (ItemArray) other;
    return Arrays.equals(items, itemArray.items);
  }

  public int cachedHashCode;

  @Override
  public final int hashCode() {
    // Zero doubles as "not computed", so a hash of 0 is recomputed on every call. 527 is 17 × 31.
    if (cachedHashCode == 0) {
      int result = 527 + Arrays.hashCode(items);
      cachedHashCode = result;
    }
    return cachedHashCode;
  }
}
