/*
 * Shows location results in two-line platform rows. Assigning items does not notify the adapter by
 * itself, so the caller must do that. Each bound row reports a tap to the listener with the item
 * at the row's current position.
 */
package app

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belmerix.launcher3.location.LocationResult

/** The place search's rows: the place's locality over its region and country; a tap goes to [listener]. */
class PlacesAdapter(context: Context, private val listener: OnItemClickListener) :
    RecyclerView.Adapter<PlacesAdapter.PlaceViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    var items: List<LocationResult> = emptyList()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceViewHolder =
        PlaceViewHolder(inflater.inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: PlaceViewHolder, position: Int) {
        val item = items[position]
        val address = item.address
        // Without a locality the title falls back to the coordinates, so latitude 52.2 and
        // longitude 21.0 give "52.2, 21.0".
        holder.title.text = address.locality ?: "${item.latitude}, ${item.longitude}"
        // Null and empty parts are dropped before joining. For example, "Texas" and "US" give
        // "Texas, US", "Texas" with an empty country code gives "Texas", and two missing parts
        // give an empty line.
        holder.subtitle.text = listOfNotNull(address.adminArea, address.countryCode)
            .filter { it.isNotEmpty() }.joinToString(", ")
        holder.itemView.setOnClickListener {
            // The position is read at tap time rather than captured at bind, so a row that moved
            // since binding reports its current item. A tap while the row has no position is
            // dropped.
            val adapterPosition = holder.bindingAdapterPosition
            if (adapterPosition != RecyclerView.NO_POSITION) {
                listener.onItemClick(it, items[adapterPosition], adapterPosition)
            }
        }
    }

    class PlaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The non-null assertions make holder creation fail at once if the inflated layout lacks
         * text1 or text2.
         */
        val title: TextView = itemView.findViewById<TextView>(android.R.id.text1)!!
        val subtitle: TextView = itemView.findViewById<TextView>(android.R.id.text2)!!
    }
}
