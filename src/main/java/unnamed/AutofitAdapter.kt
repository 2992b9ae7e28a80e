/*
 * Keeps a list of items and passes creation and binding to subclasses, handing each position its
 * item; every position reports the single Item view type. The constructor registers a listener
 * with the grid layout manager. setItems replaces the list as a whole and redraws it.
 */
package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import lat.fandango.framework.app.common.view.component.layout.GridAutofitLayoutManager

/** A grid adapter of one item type whose rows are laid out again when the grid's span count changes. */
abstract class AutofitAdapter<T>(layoutManager: GridAutofitLayoutManager) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    enum class ItemViewType(val id: Int) { Item(1) }

    val itemViewType = ItemViewType.Item
    private var items: List<T> = emptyList()

    init {
        // Whatever the layout manager signals through this listener rebinds every row.
        layoutManager.setListener { notifyDataSetChanged() }
    }

    fun setItems(items: List<T>) {
        this.items = items
        notifyDataSetChanged()
    }

    abstract fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun onBindItemViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int, item: Any?)

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = itemViewType.id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = onCreateItemViewHolder(parent, viewType)

    /**
     * The subclass receives the item as Any? and casts it back to T itself.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = onBindItemViewHolder(holder, position, items[position])
}
