/*
 * Turns feed entries into typed list rows and binds each row to its holder. buildItems assigns a
 * view type to each entry and getItemViewType reads it back. createViewHolder and getLayoutResId
 * map that type to a holder class and a layout. bindItem fills the holder and wires click handlers
 * that forward to the optional listeners. Types 0 to 2 are article rows, 3 is weather and 4 is
 * widget, and these five codes must stay in step across getItemViewType, createViewHolder and
 * getLayoutResId.
 */
package app.res;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.belmerix.news.lib.data.feed.model.FeedEntry;
import com.belmerix.weather.api.model.CurrentWeather;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends BaseListAdapter<FeedItem, BaseViewHolder<?>> {

    public interface ItemClickListener {
        void onItemClick(View view, FeedEntry feedEntry, int position);
    }

    public interface ShareListener {
        void onShare(View view, FeedEntry feedEntry, int position);
    }

    public interface WeatherClickListener {
        void onWeatherClick(View view, CurrentWeather currentWeather, int position);
    }

    /**
     * Any of the three listeners may be null; the matching click handler then does nothing.
     */
    public final ItemClickListener itemClickListener;
    public final WeatherClickListener weatherClickListener;
    public final ShareListener shareListener;
    /**
     * Read at bind time, so changing it only affects rows bound afterwards.
     */
    public boolean showImages = true;

    public FeedAdapter(
            Context context,
            WeatherClickListener weatherClickListener,
            ItemClickListener itemClickListener,
            ShareListener shareListener
    ) {
        super(context, AppUtils.getRequestManager(context), null);
        this.weatherClickListener = weatherClickListener;
        this.itemClickListener = itemClickListener;
        this.shareListener = shareListener;
    }


    @Override
    public int getItemViewType(int position) {
        // The value must be one of 0 to 4, or createViewHolder throws IllegalArgumentException.
        return getItemAt(position).getViewType();
    }

    /**
     * Entries keep their order, and the result has exactly data.size() items. An entry without a
     * thumbnail is type 0. An entry with one is type 2 only when showLargeSupported is true, its
     * index is above 3 and it has an image URL; otherwise it is type 1. Example: with the flag on,
     * an entry at index 3 with both URLs is type 1, and the same entry at index 4 is type 2.
     * Weather and widget types are never produced here.
     */
    public List<FeedItem> buildItems(List<FeedEntry> data, boolean showLargeSupported) {
        List<FeedItem> itemList = new ArrayList<>(data.size());

        for (int i = 0; i < data.size(); i++) {
            FeedEntry entryData = data.get(i);
            if (!TextUtils.isEmpty(entryData.getThumbnailUrl())) {
                if (showLargeSupported && i > 3 && !TextUtils.isEmpty(entryData.getImageUrl())) {
                    itemList.add(new FeedEntryItem(2, entryData));
                } else {
                    itemList.add(new FeedEntryItem(1, entryData));
                }
            } else {
                itemList.add(new FeedEntryItem(0, entryData));
            }
        }
        return itemList;
    }

    @Override
    public BaseViewHolder<?> createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // An unknown type throws from getLayoutResId here, before the switch runs.
        int layoutId = getLayoutResId(viewType);
        switch (viewType) {
            case 0:
                return new ArticleViewHolder(inflater.inflate(layoutId, parent, false));
            case 1:
            // Small and large articles share one holder class but get different layouts from
            // getLayoutResId.
            case 2:
                return new ArticleSmallViewHolder(inflater.inflate(layoutId, parent, false));
            case 3:
                return new WeatherViewHolder(inflater.inflate(layoutId, parent, false));
            case 4:
                return new WidgetViewHolder(inflater.inflate(layoutId, parent, false));
            default:
                throw new IllegalArgumentException("Unrecognized view type, " + viewType);
        }
    }

    @Override
    public void bindItem(BaseViewHolder<?> holder, FeedItem item, int position) {
        if (holder instanceof ArticleViewHolder) {
            FeedEntryItem entryItem = ((FeedEntryItem) getItemAt(position));
            ArticleViewHolder vh = (ArticleViewHolder) holder;
            vh.bindArticle(requestManager, entryItem, null);

            // The click handler resolves the row's position when clicked, not when bound.
            holder.itemView.setOnClickListener(view -> onItemClicked(holder, entryItem, view));

            final ImageView shareImage = vh.shareButton;
            if (shareImage != null) {
                // Twelve dp, scaled to pixels, are added above and below the share button's touch
                // area.
                final int topPadding = AppUtils.dpToPxScaled(12);
                final int bottomPadding = AppUtils.dpToPxScaled(12);
                // Enlarge the share button's touch area once its parent has been laid out.
                ViewParent parent = shareImage.getParent();
                View parentView = parent instanceof View ? (View) parent : null;
                if (parentView != null) {
                    parentView.post(() -> AppUtils.padTouchRect(shareImage, 0, topPadding, bottomPadding, 0, parentView));
                }

                // Visibility follows showImages, but the click listener and touch padding are set
                // either way.
                shareImage.setVisibility(showImages ? View.VISIBLE : View.GONE);
                shareImage.setOnClickListener(view -> onShareClicked(holder, entryItem, view));
            }
        } else if (holder instanceof WeatherViewHolder) {
            WeatherItem weatherItem = (WeatherItem) getItemAt(position);
            ((WeatherViewHolder) holder).bindWeather(requestManager, weatherItem);
            // Unlike article rows, weather clicks report the position captured when the row was
            // bound.
            holder.itemView.setOnClickListener(view -> onWeatherClicked(weatherItem, position, view));
            // The card's place reports itself as the clicked view.
            View place = holder.itemView.findViewById(ViewIds.name);
            if (place != null) place.setOnClickListener(view -> onWeatherClicked(weatherItem, position, view));
        } else if (holder instanceof WidgetViewHolder) {
            WidgetItem widgetItem = (WidgetItem) getItemAt(position);
            ((WidgetViewHolder) holder).bindWidget(requestManager, widgetItem);
        }
    }

    public void onItemClicked(BaseViewHolder<?> holder, FeedEntryItem entryItem, View view) {
        if (itemClickListener != null) {
            // getBindingAdapterPosition gives the row's current position, so a click after items
            // move reports where the row is now. RecyclerView returns NO_POSITION, -1, when the
            // holder has no position, and that value is passed on unchanged.
            int pos = holder.getBindingAdapterPosition();
            itemClickListener.onItemClick(view, entryItem.entry, pos);
        }
    }

    public void onShareClicked(BaseViewHolder<?> holder, FeedEntryItem entryItem, View view) {
        if (shareListener != null) {
            int pos = holder.getBindingAdapterPosition();
            shareListener.onShare(view, entryItem.entry, pos);
        }
    }

    public void onWeatherClicked(WeatherItem weatherItem, int position, View view) {
        // Weather rows without weather data ignore clicks, so the listener never receives null
        // weather.
        if (weatherClickListener != null && weatherItem.weather != null) {
            weatherClickListener.onWeatherClick(view, weatherItem.weather, position);
        }
    }

    /**
     * Unlike createViewHolder, this tells types 1 and 2 apart, giving the large layout to type 2.
     */
    public int getLayoutResId(int itemType) {
        switch (itemType) {
            case 0:
                return R.layout.cc_article_item;
            case 1:
                return R.layout.cc_article_small_item;
            case 2:
                return R.layout.cc_article_large_item;
            case 3:
                return R.layout.cc_weather_item;
            case 4:
                return R.layout.cc_widget_item;
            default:
                throw new IllegalArgumentException("unrecognized view type, " + itemType);
        }
    }
}
