package app.res

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager

/**
 * A list adapter over [items]: subclasses create and bind the rows. With a [listener], a tap on a
 * row reports the row's item and its position at tap time.
 */
abstract class BaseListAdapter<T, VH : RecyclerView.ViewHolder>(
    @JvmField protected val context: Context,
    @JvmField val requestManager: RequestManager?,
    @JvmField val listener: OnItemClickListener<T>?
) : RecyclerView.Adapter<VH>() {

    open var items: List<T>? = null

    fun getItemAt(position: Int): T = items!![position]

    fun getItem(position: Int): T = getItemAt(position)

    override fun getItemCount(): Int = items?.size ?: 0

    abstract fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): VH

    abstract fun bindItem(holder: VH, item: T, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        createViewHolder(LayoutInflater.from(parent.context), parent, viewType)

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = getItemAt(position)
        listener?.let { listener ->
            holder.itemView.setOnClickListener { view ->
                val pos = holder.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) listener.onItemClicked(view, getItemAt(pos), pos)
            }
        }
        bindItem(holder, item, position)
    }
}
