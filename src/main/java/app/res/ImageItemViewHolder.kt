package app.res

import android.view.View
import app.res.x11

class ImageItemViewHolder(itemView: View) : BaseItemViewHolder(itemView) {

    override fun bind(requestManager: x11, feedItem: FeedItem, listener: ItemListener?) {
        // This holder is only bound to ImageItem entries.
        feedItem as ImageItem

        bindImage(requestManager, feedItem.imageUrl, feedItem.fallbackUrl, listener)
    }
}
