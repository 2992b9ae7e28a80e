/*
 * The host must implement CityView, which onAttach casts. Each change to the search field, and one
 * empty search at creation, sends a cities.json request. A counter tags each request so only the
 * latest reply reaches the list. A reply replaces the adapter's list and switches between the list
 * and the not-found view. A tap on a row goes through pick, which compares the row's city with the
 * stored one, stores it and then tells the host.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import lat.fandango.framework.app.common.ConstantRequestImpl
import lat.fandango.framework.app.common.view.component.NotFoundView
import net.elrorix.android.R
import org.json.JSONArray

/**
 * The city picker: the API's cities whose name or postal code starts with the search text (all of them for an
 * empty search), or the not-found view when none does. A pick is stored in the user's preferences and told to
 * the host with whether it changed the stored city.
 */
class CityFragment : Fragment() {

    private lateinit var cityView: CityView
    private lateinit var list: RecyclerView
    private lateinit var notFound: NotFoundView
    private val adapter = CityAdapter { pick(it) }
    /**
     * Each request captures its own number and compares it with this count on reply. Example:
     * typing "Ne" sends search 1 and "New" sends search 2; if search 1 answers last, 1 no longer
     * equals 2 and it is dropped.
     */
    private var searches = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement CityView throws ClassCastException here.
        cityView = context as CityView
        // Without this call the fragment would not receive the home (up) button in
        // onOptionsItemSelected.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_city, container, false)
        list = view.findViewById(R.id.cityRecyclerView)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        notFound = view.findViewById(R.id.cityNotFoundView)
        view.findViewById<EditText>(R.id.citySearchText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) = search(s.toString())
        })
        // Sends an empty search so the list is filled before the user types.
        search("")
        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            cityView.navigate()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /** Only the answer to the latest search is shown. */
    fun search(text: String) {
        val search = ++searches
        val config = ConstantRequestImpl()
        val request = HttpRequest { JSONArray(it) }
        // The trimmed text is URL-encoded, so " New York " becomes q=New%20York.
        request.setUrl(config.baseUrl + "cities.json?q=" + Uri.encode(text.trim()))
        request.setHeaders(config.getRequestHeaders(requireContext()))
        request.setCallback(object : HttpRequest.Callback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                // isAdded skips replies that arrive after the fragment has left its activity.
                if (search == searches && isAdded) show((0 until result.length()).map { CityLocation.fromJson(result.getJSONObject(it)) })
            }

            override fun onError(error: RequestError) {
                // A failed request shows the not-found view, the same as a search with no match.
                if (search == searches && isAdded) show(listOf())
            }
        })
    }

    private fun show(cities: List<CityLocation>) {
        adapter.cities = cities
        // Exactly one of the list and the not-found view gets true.
        ViewUtils.show(list, cities.isNotEmpty())
        ViewUtils.show(notFound, cities.isEmpty())
    }

    private fun pick(city: CityLocation) {
        val prefs = UserPreferencesProvider.getInstance().getUserPreferencesDAO(requireContext())
        // When no city was stored yet, the null id differs from the picked one, so changed is
        // true; picking the stored city again gives false.
        val changed = prefs.selectedCity?.id != city.id
        // The comparison must come before this line; afterwards the two ids would always match.
        prefs.selectedCity = city
        cityView.onCitySelected(changed)
    }

    private class CityAdapter(val onPick: (CityLocation) -> Unit) : RecyclerView.Adapter<CityAdapter.Holder>() {

        /**
         * Every assignment redraws the whole list.
         */
        var cities: List<CityLocation> = listOf()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_city, parent, false) as TextView)

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val city = cities[position]
            holder.text.text = holder.text.context.getString(R.string.city_and_state, city.name, city.state)
            /**
             * The listener is set on each bind, so a recycled row picks the city it now shows.
             */
            holder.text.setOnClickListener { onPick(city) }
        }

        override fun getItemCount() = cities.size
    }
}
