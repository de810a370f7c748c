package app.res

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of a list adapter that binds items of type [T]. */
abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)
