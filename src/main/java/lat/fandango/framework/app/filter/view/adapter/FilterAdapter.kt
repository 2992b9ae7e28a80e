/*
 * Shows filter headers, each followed by its items, as one flat RecyclerView list. Assigning
 * `filters` fires the delegate, which rebuilds the flattened list and refreshes the whole view.
 * Tapping an item row calls back into the adapter, which marks that item as the only selected one
 * within its header, then rebuilds and refreshes again. Each item row carries its header index and
 * its own index, so the selection is found directly rather than by searching.
 */
package lat.fandango.framework.app.filter.view.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import lat.fandango.framework.app.filter.model.dto.FilterHeader
import net.elrorix.android.R
import unnamed.FilterItem
import unnamed.inflate

class FilterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * parentIndex indexes `filters` and relativeIndex indexes that header's items; the second item
     * of the first header is (item, 0, 1).
     */
    data class PositionedFilterItem(
        val item: FilterItem,
        val parentIndex: Int,
        val relativeIndex: Int
    )

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private var HEADER = 0
    private val ITEM = 1

    /**
     * Every assignment, even of an equal list, rebuilds and notifies; mutating the list in place
     * does not.
     */
    var filters: List<FilterHeader> by FiltersDelegate(listOf())

    // Headers followed by their items, flattened into a single list for display
    private var parsedFilters: List<Any> = listOf()

    /**
     * Single choice per header: sibling items are cleared and other headers are untouched. The
     * isSelected flags are changed on the FilterItem objects held by `filters`, so the rebuild
     * picks them up.
     */
    private fun select(positionedItem: PositionedFilterItem) {

        val parentFilter = filters[positionedItem.parentIndex]

        parentFilter.items.forEachIndexed { position, item ->
            item.isSelected = position == positionedItem.relativeIndex
        }

        setupFilters()
        notifyDataSetChanged()

    }

    private fun setupFilters() {
        // Headers A (two items) and B (one item) give [A, (a0,0,0), (a1,0,1), B, (b0,1,0)], which
        // is five rows.
        parsedFilters = filters.mapIndexed { position, header ->
            listOf(header) + header.items.mapIndexed { index, item ->
                PositionedFilterItem(item, position, index)
            }
        }.flatten()
    }

    override fun getItemCount() = parsedFilters.size

    /**
     * Any element that is not a FilterHeader is a PositionedFilterItem.
     */
    override fun getItemViewType(position: Int) = if (parsedFilters[position] is FilterHeader) HEADER else ITEM

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val parsedElement = parsedFilters[position]

        // The holder type matches the element because both come from the same position.
        when (holder) {
            is FilterHeaderViewHolder -> holder.bind(parsedElement as FilterHeader)
            is FilterItemViewHolder -> holder.bind(parsedElement as PositionedFilterItem)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =

        if (viewType == HEADER) {
            val view = inflate(parent.context, R.layout.filter_header_item)
            FilterHeaderViewHolder(view)
        } else if (viewType == ITEM) {
            val view = inflate(parent.context, R.layout.filter_item)
            // Row clicks route back to select, which reaches the adapter's state.
            FilterItemViewHolder(view) {
                select(it)
            }
        } else {
            // Not reached, since getItemViewType returns only the two codes.
            throw InvalidViewHolderTypeException()
        }

    private inner class FiltersDelegate(initialValue: List<FilterHeader>) : ObservableProperty<List<FilterHeader>>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: List<FilterHeader>, newValue: List<FilterHeader>) {
            setupFilters()
            notifyDataSetChanged()
        }
    }

    class FilterHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tviFilterHeaderName: TextView = itemView.findViewById(R.id.tviFilterHeaderName)

        fun bind(filterHeader: FilterHeader) {

            // The title comes from the header type's string resource and is upper-cased.
            val headerNameInCaps = itemView.context
                .getString(filterHeader.type.titleId)
                .uppercase()

            tviFilterHeaderName.text = headerNameInCaps

        }

    }

    class FilterItemViewHolder(
        itemView: View,
        val onSelectionChanged: (PositionedFilterItem) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        val tviFilterItemName: TextView = itemView.findViewById(R.id.tviFilterItemName)
        val cboFilterItemSelected: CheckBox = itemView.findViewById(R.id.cboFilterItemSelected)

        fun bind(positionedItem: PositionedFilterItem) {

            val filterItem = positionedItem.item

            tviFilterItemName.text = filterItem.name
            cboFilterItemSelected.isChecked = filterItem.isSelected

            // Forwards checkbox taps to the row, so both reach the same listener.
            cboFilterItemSelected.setOnClickListener { itemView.performClick() }

            // Rebound on every bind, so recycled rows report their current item.
            itemView.setOnClickListener {
                onSelectionChanged(positionedItem)
            }

        }

    }

    /**
     * Within this adapter, this nested class shadows the top-level class of the same name.
     */
    class InvalidViewHolderTypeException : Exception()

}
