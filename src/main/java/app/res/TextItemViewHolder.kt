package app.res

import android.view.View

/** A text row of the article list: no image. */
class TextItemViewHolder(itemView: View) : BaseItemViewHolder(itemView)
