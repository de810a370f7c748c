package common

import android.content.Context
import app.res.ArticleActionItem
import com.belmerix.news.lib.data.user.model.ArticleEntry

/** The "Remove" row menu action. */
class RemoveAction(context: Context, onClick: (ArticleEntry) -> Unit) :
    ArticleActionItem(context.getString(R.string.remove), R.drawable.ic_close_white_24dp, onClick)
