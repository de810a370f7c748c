package app.res

import com.belmerix.news.lib.data.user.model.ArticleEntry
import common.MenuAction

/** A row menu action with a fixed label and icon. */
open class ArticleActionItem(
    override val title: String,
    override val icon: Int,
    override val onClick: (ArticleEntry) -> Unit
) : MenuAction
