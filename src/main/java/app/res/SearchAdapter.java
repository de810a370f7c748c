/*
 * A generic RecyclerView adapter that inflates the same layoutRes for every row and hands each row
 * to a pluggable Binder to fill. The list, query, highlight flag, click listener and binder are
 * plain mutable fields. None of the setters notifies the adapter, so after setItems the caller
 * must signal the change before rows refresh. The query, highlight flag and listener are only held
 * here, for other code to read through the getters.
 */
package app.res;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The rows of a search: each result in the row layout layoutRes. The query is kept for the
 * highlighting of subclasses; a picked row goes to the listener.
 */
public class SearchAdapter<T> extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    /** Binds a row's views to its result. */
    public interface Binder<T> {
        void bind(ViewHolder holder, T item, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The same view as itemView, kept as a public final field for binders to look up child
         * views.
         */
        public final View view;

        public ViewHolder(@NonNull View view) {
            super(view);
            this.view = view;
        }
    }

    protected final Context context;
    protected final LayoutInflater inflater;
    protected final int layoutRes;
    private List<T> items;
    private String query;
    private boolean highlightEnabled = true;
    private ItemClickListener<T> listener;
    private Binder<T> binder;

    public SearchAdapter(Context context, int layoutRes, List<T> items) {
        this.context = context;
        // Made once from the constructor's context and reused by every onCreateViewHolder call.
        this.inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public boolean getHighlightEnabled() {
        return highlightEnabled;
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    public ItemClickListener<T> getListener() {
        return listener;
    }

    public void setListener(ItemClickListener<T> listener) {
        this.listener = listener;
    }

    public Binder<T> getBinder() {
        return binder;
    }

    public void setBinder(Binder<T> binder) {
        this.binder = binder;
    }

    /**
     * ContextCompat resolves the color against the adapter's context, including its theme where
     * the platform supports that.
     */
    public int resolveColor(int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so an adapter built with null shows nothing instead of
        // failing.
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent applies the layout's own layout params; attachToRoot is false because
        // RecyclerView adds the row itself.
        return new ViewHolder(inflater.inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // With no binder set, rows stay exactly as inflated.
        if (binder != null) {
            binder.bind(holder, items.get(position), position);
        }
    }
}
