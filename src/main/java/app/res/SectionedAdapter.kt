package app.res

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of sections, each a header followed by its items; subclasses give the counts and make
 * and bind the header and item rows. [rebuildSections] rereads the counts.
 */
abstract class SectionedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    open class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    open class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /** The sections whose items are hidden. */
    val collapsedSections = HashSet<Int>()

    /** The selected state of rows, by adapter position. */
    val selectionStates = HashMap<Int, Boolean>()

    /** Each row as (section, item); item -1 is the section's header. */
    private var rows: List<Pair<Int, Int>> = emptyList()

    open fun isHeaderSticky(groupPosition: Int): Boolean = false

    abstract fun getGroupCount(): Int

    abstract fun getGroupItemCount(groupPosition: Int): Int

    abstract fun createHeaderViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder

    abstract fun createChildViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder

    abstract fun bindHeaderViewHolder(viewHolder: SectionViewHolder, groupPosition: Int, viewType: Int)

    abstract fun bindChildViewHolder(viewHolder: ItemViewHolder, groupPosition: Int, childPosition: Int, viewType: Int)

    fun rebuildSections() {
        val list = ArrayList<Pair<Int, Int>>()
        for (group in 0 until getGroupCount()) {
            list.add(group to -1)
            if (group !in collapsedSections) {
                for (child in 0 until getGroupItemCount(group)) list.add(group to child)
            }
        }
        rows = list
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = if (rows[position].second < 0) TYPE_HEADER else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_HEADER) createHeaderViewHolder(parent, viewType) else createChildViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (group, child) = rows[position]
        if (child < 0) {
            bindHeaderViewHolder(holder as SectionViewHolder, group, TYPE_HEADER)
        } else {
            bindChildViewHolder(holder as ItemViewHolder, group, child, TYPE_ITEM)
        }
    }

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }
}
