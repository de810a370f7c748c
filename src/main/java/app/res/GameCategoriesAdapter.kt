/*
 * Shows items, pairs of a category name and its games, as rows whose title and game list are
 * rebuilt on every bind. Taps go to the optional listener, and do nothing when it is null. The
 * title passes the category with its whole list; a game passes the tapped view, the game and its
 * index.
 */
package app.res

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belmerix.launcher3.games.Game

/**
 * One row per game category: its name and its games. A tap on the name opens the category, a tap
 * on a game starts it.
 */
class GameCategoriesAdapter(
    private val activity: Activity,
    private val listener: OnCategoryClickListener?
) : RecyclerView.Adapter<GameCategoriesAdapter.CategoryHolder>() {

    /**
     * Extends the item-click listener, so one object handles both category and game taps.
     */
    interface OnCategoryClickListener : OnItemClickListener<Game> {
        fun onCategoryClick(displayCategory: String, list: List<Game>)
    }

    var items: List<Map.Entry<String, ArrayList<Game>>> = emptyList()

    class CategoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(ViewIds.title)
        val games: LinearLayout = itemView.findViewById(ViewIds.container)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder =
        CategoryHolder(LayoutInflater.from(activity).inflate(R.layout.game_cat_item, parent, false))

    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        val (category, games) = items[position]
        holder.title.text = category
        holder.title.setOnClickListener { listener?.onCategoryClick(category, games) }
        // Rows are recycled, so the previous category's game views are cleared before the new ones
        // are added.
        holder.games.removeAllViews()
        games.forEachIndexed { index, game ->
            val view = LayoutInflater.from(activity).inflate(R.layout.game_cat_item_game, holder.games, false) as TextView
            view.text = game.name
            // The index counts within this category only: the third game of any row gives 2.
            view.setOnClickListener { listener?.onItemClicked(it, game, index) }
            holder.games.addView(view)
        }
    }
}
