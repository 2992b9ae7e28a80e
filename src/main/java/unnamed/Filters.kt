package unnamed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import lat.fandango.framework.app.common.ConstantRequestImpl
import lat.fandango.framework.app.filter.model.dto.FilterHeader
import lat.fandango.framework.app.filter.view.adapter.FilterAdapter
import net.elrorix.android.R

/** One choice of a filter group. */
data class FilterItem(val name: String = "", var isSelected: Boolean = false)

/** The two movie lists of the billboard and of the at-home tab. */
enum class BillboardType { boxOffice, comingSoon }

/** The filter screen hands its result back: whether the user changed the filter. */
interface BillboardFilterView {
    fun onFilterApplied(filterChanged: Boolean)
}

/**
 * A list's filter: the choices the user made (by group; a group left at "all" is absent) for the list that
 * billboardType names. The groups and their choices come from the content API.
 */
class BillboardFilter(private val listName: (BillboardType) -> String, private val config: RequestConfig) {

    var billboardType = BillboardType.boxOffice
    val selected = mutableMapOf<FilterHeader.FilterType, String>()

    /** The groups, each led by "all", with the user's choices selected. */
    fun load(context: Context, callback: HttpRequest.Callback<List<FilterHeader>>) {
        ContentRepository(context, config).get("content/filters?list=" + listName(billboardType), Array<FilterHeader>::class.java,
            object : HttpRequest.Callback<Array<FilterHeader>> {
                override fun onSuccess(result: Array<FilterHeader>) = callback.onSuccess(result.map { header ->
                    val all = FilterItem(context.getString(R.string.txt_filter_all))
                    val items = listOf(all) + header.items.map { it.copy(isSelected = it.name == selected[header.type]) }
                    all.isSelected = items.none { it.isSelected }
                    header.copy(items = items)
                })

                override fun onError(error: RequestError) = callback.onError(error)
            })
    }

    /** Keeps the choices of the groups; true when they differ from the ones kept before. */
    fun apply(headers: List<FilterHeader>): Boolean {
        val chosen = headers.mapNotNull { header ->
            header.items.drop(1).firstOrNull { it.isSelected }?.let { header.type to it.name }
        }.toMap()
        val changed = chosen != selected
        selected.clear()
        selected.putAll(chosen)
        return changed
    }
}

/** The filter of one list: its groups with their choices, and "apply", which returns to the list. */
abstract class BillboardFilterFragment : Fragment() {

    abstract fun filter(): BillboardFilter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_billboard_filter, container, false)
        val adapter = FilterAdapter()
        val list = view.findViewById<RecyclerView>(R.id.filterRecyclerView)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        val applyButton = view.findViewById<Button>(R.id.applyFilterButton)
        applyButton.setOnClickListener {
            (activity as BillboardFilterView).onFilterApplied(filter().apply(adapter.filters))
        }
        filter().load(requireContext(), object : HttpRequest.Callback<List<FilterHeader>> {
            override fun onSuccess(result: List<FilterHeader>) {
                adapter.filters = result
            }

            override fun onError(error: RequestError) {
                applyButton.setOnClickListener { (activity as BillboardFilterView).onFilterApplied(false) }
            }
        })
        return view
    }
}

class BoxOfficeFilterFragment : BillboardFilterFragment() {
    override fun filter() = Injection.provideBoxOfficeFilter(requireContext(), ConstantRequestImpl())
}

class AtHomeFilterFragment : BillboardFilterFragment() {
    override fun filter() = Injection.provideAtHomeFilter()
}

class TheatersFilterFragment : BillboardFilterFragment() {
    override fun filter() = Injection.provideTheatersFilter()
}
