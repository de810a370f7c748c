/*
 * An article action showing the mark-read label and read icon, which passes the chosen entry to
 * onClick.
 */
package app.res

import android.content.Context
import com.belmerix.news.lib.data.user.model.ArticleEntry

class MarkReadItem(context: Context, onClick: (ArticleEntry)->Unit) :
    ArticleActionItem(context.getString(R.string.mark_read), R.drawable.ic_read_more_white_24dp, onClick)
