package app.res;

import android.view.View;

/**
 * Hears a tap on a list row: the row's view, its item and its position.
 */
public interface OnItemClickListener<T> {
    void onItemClicked(View view, T item, int position);
}
