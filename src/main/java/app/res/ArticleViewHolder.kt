package app.res

import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.RequestManager

/**
 * An article row of the feed list: its image, title, summary, source and publish time, and the share
 * button that opens the article's menu. A read article's title is dimmed.
 */
open class ArticleViewHolder(itemView: View) : BaseViewHolder<FeedEntryItem>(itemView) {
    @JvmField val image: ImageView? = itemView.findViewById(ViewIds.image)
    @JvmField val title: TextView? = itemView.findViewById(ViewIds.title)
    @JvmField val summary: TextView? = itemView.findViewById(ViewIds.summary)
    @JvmField val source: TextView? = itemView.findViewById(ViewIds.source)
    @JvmField val publishDate: TextView? = itemView.findViewById(ViewIds.publish_date)
    @JvmField val shareButton: ImageView? = itemView.findViewById(ViewIds.share_button)

    /** Shows [item]'s entry; its image, or else [fallbackUrl], loads through [requestManager]. */
    fun bindArticle(requestManager: RequestManager?, item: FeedEntryItem, fallbackUrl: String?) {
        val entry = item.entry
        title?.text = entry.title
        title?.alpha = if (entry.read) 0.6f else 1f
        summary?.text = entry.content
        source?.text = entry.sourceName
        // Relative to now, as the widget's rows show it ("5 minutes ago").
        publishDate?.text = entry.publishDate?.let {
            DateUtils.getRelativeTimeSpanString(it.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
        }
        val image = image
        if (image != null && requestManager != null) {
            requestManager.load(entry.imageUrl ?: fallbackUrl)
                .placeholder(DrawableRes.ic_placeholder_loading)
                .error(DrawableRes.ic_placeholder_error)
                .into(image)
        }
    }
}

/** The small and large article rows (view types 1 and 2): the same parts in other layouts. */
class ArticleSmallViewHolder(itemView: View) : ArticleViewHolder(itemView)

/** The weather card of the front page: the temperature, the conditions' icon and the place. */
class WeatherViewHolder(itemView: View) : BaseViewHolder<WeatherItem>(itemView) {
    private val icon: ImageView? = itemView.findViewById(ViewIds.icon)
    private val temp: TextView? = itemView.findViewById(ViewIds.temp)
    private val description: TextView? = itemView.findViewById(ViewIds.description)
    private val location: TextView? = itemView.findViewById(ViewIds.name)

    fun bindWeather(requestManager: RequestManager?, item: WeatherItem) {
        val weather = item.weather
        val conditions = weather?.weatherList?.firstOrNull()
        temp?.text = weather?.main?.temp?.let { "${it.toInt()}°" }
        description?.text = conditions?.description
        location?.text = item.cityName ?: weather?.cityName
        icon?.setImageResource(WeatherIcons.getIconResource(conditions?.conditionId ?: 0, conditions?.iconCode))
    }
}

/** The widget row of a feed (view type 4), which names the feed's widget. */
class WidgetViewHolder(itemView: View) : BaseViewHolder<WidgetItem>(itemView) {
    private val title: TextView? = itemView.findViewById(ViewIds.title)

    fun bindWidget(requestManager: RequestManager?, item: WidgetItem) {
        title?.text = item.widget
    }
}
