/*
 * Shows received notifications as list rows through BaseListAdapter, which holds NotificationItem
 * wrappers. Each row binds the notification's title and source into the saved-article row layout.
 * The click listener handed to the base class unwraps the item, so callers get the
 * NewsNotification itself, with the view and position.
 */
package app.res

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.belmerix.news.lib.data.user.model.NewsNotification

/**
 * The received notifications: title and source, in the saved articles' row layout. A tap reports
 * the row's notification.
 */
class NotificationsAdapter(
    context: Context,
    requestManager: RequestManager?,
    onClick: (View, NewsNotification, Int) -> Unit
) : BaseListAdapter<NotificationItem, NotificationsAdapter.ViewHolder>(
    context,
    requestManager,
    OnItemClickListener { view, item, position -> onClick(view, item.notification, position) }
) {

    // The inflated layout must contain views with the ids title and source, which ViewHolder looks
    // up once for each created row.
    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.fragment_my_news_saved_article_item, parent, false))

    override fun bindItem(holder: ViewHolder, item: NotificationItem, position: Int) {
        holder.title.text = item.notification.title
        holder.source.text = item.notification.source
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val source: TextView = itemView.findViewById(R.id.source)
    }
}
