/*
 * Binds an article feed entry by running the base binding first, then loading its image.
 */
package app.res

import android.view.View
import com.bumptech.glide.RequestManager
import common.ArticleAdapterItem
import common.DragStartListener

class ImageItemViewHolder(itemView: View) : BaseItemViewHolder(itemView) {

    override fun bind(requestManager: RequestManager?, feedItem: FeedItem, listener: DragStartListener?) {
        super.bind(requestManager, feedItem, listener)
        // This holder is only bound to ArticleAdapterItem entries.
        feedItem as ArticleAdapterItem

        // The image loads through the given request manager, with a fallback URL and the drag
        // listener.
        bindImage(requestManager, feedItem.imageUrl, feedItem.fallbackUrl, listener)
    }
}
