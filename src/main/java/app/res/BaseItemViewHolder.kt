/*
 * Binds a list row from a FeedItem. bind fills the title and source and wires the overflow button
 * to a popup built from the item's actions, and bindImage loads the row's image on its own. Rows
 * are recycled, so each call resets what it sets, including whether the image and the button are
 * visible.
 */
package app.res

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import common.ArticleAdapterItem
import common.DragStartListener

/**
 * A row of the article list: the title, the source, the image and a menu of the row's actions.
 */
abstract class BaseItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /** The bound item, so that a swipe can find its row's actions. */
    var item: FeedItem? = null
        private set

    private val image: ImageView? = itemView.findViewById(R.id.image)
    private val title: TextView? = itemView.findViewById(R.id.title)
    private val source: TextView? = itemView.findViewById(R.id.source)
    private val menuButton: View? = itemView.findViewById(R.id.button_overflow)

    open fun bind(requestManager: RequestManager?, feedItem: FeedItem, listener: DragStartListener?) {
        item = feedItem
        // An item that is not an ArticleAdapterItem clears the title and source and hides the menu
        // button.
        val articleItem = feedItem as? ArticleAdapterItem
        title?.text = articleItem?.entry?.title
        source?.text = articleItem?.entry?.source
        menuButton?.visibility = if (articleItem?.actions.isNullOrEmpty()) View.GONE else View.VISIBLE
        menuButton?.setOnClickListener { view ->
            articleItem ?: return@setOnClickListener
            val popup = PopupMenu(view.context, view)
            // Each action's list index is also its menu id and order, so the click handler can map
            // a menu id back to its action; for example, id 2 runs actions[2] on the entry.
            articleItem.actions.forEachIndexed { index, action ->
                popup.menu.add(0, index, index, action.title).setIcon(action.icon)
            }
            popup.setOnMenuItemClickListener { menuItem ->
                articleItem.actions[menuItem.itemId].onClick(articleItem.entry)
                true
            }
            forceShowPopupIcon(popup)
            popup.show()
        }
    }

    fun bindImage(requestManager: RequestManager?, imageUrl: String?, fallbackUrl: String?, listener: DragStartListener?) {
        val imageView = image ?: return
        // With no request manager or an empty URL, the image is hidden and the fallback is not
        // tried.
        if (requestManager == null || imageUrl.isNullOrEmpty()) {
            imageView.visibility = View.GONE
            return
        }
        imageView.visibility = View.VISIBLE
        requestManager.load(imageUrl).error(requestManager.load(fallbackUrl)).into(imageView)
    }
}
