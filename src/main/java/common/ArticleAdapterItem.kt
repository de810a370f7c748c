package common

import app.res.FeedItem
import com.belmerix.news.lib.data.user.model.ArticleEntry

/** An article row of the history list (view type 1, image row) with its menu actions. */
class ArticleAdapterItem(@JvmField val entry: ArticleEntry, @JvmField val actions: List<MenuAction>) : FeedItem(1) {
    val imageUrl: String?
        get() = entry.imageLink

    /** An ArticleEntry keeps one image link, so there is no other image to fall back to. */
    val fallbackUrl: String?
        get() = null
}
