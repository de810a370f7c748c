package app.res

import android.widget.Filter
import com.belmerix.news.lib.activity.FeedSearchActivity
import com.belmerix.news.lib.model.FeedSearchResult

/**
 * Filters the feeds that the search screen suggests by the typed text (names and links that
 * contain it, ignoring case). An empty text gives an empty list, so the suggestions show again.
 */
class SearchFilter(
    var activity: FeedSearchActivity?,
    private val onResults: (ArrayList<FeedSearchResult?>?) -> Unit
) : Filter() {

    override fun performFiltering(constraint: CharSequence?): FilterResults {
        activity?.onLoadingStarted()
        val query = constraint?.toString()?.trim().orEmpty()
        val matches = ArrayList<FeedSearchResult?>()
        if (query.isNotEmpty()) {
            activity?.resultsAdapter?.suggestedFeeds.orEmpty().filterTo(matches) { feed ->
                feed.name?.contains(query, ignoreCase = true) == true ||
                    feed.link?.contains(query, ignoreCase = true) == true
            }
        }
        return FilterResults().apply {
            values = matches
            count = matches.size
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
        onResults(results?.values as ArrayList<FeedSearchResult?>?)
        activity?.onLoadingFinished()
    }
}
