/*
 * Shows a movie's online viewing options as a grid of host tiles and reports which one is tapped.
 * init builds one GridAutofitLayoutManager and hands it to both the adapter and the RecyclerView.
 * setOvds passes the list to the adapter, whose holders show either the host logo or its name. A
 * tap goes from the holder's listener through the adapter's lambda to onOvdSelectedListener.
 */
package lat.fandango.framework.content.movie.view.detail

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import lat.fandango.framework.app.common.view.component.layout.GridAutofitLayoutManager
import lat.fandango.framework.app.common.view.extensions.InvalidViewHolderTypeException
import net.elrorix.android.R
import unnamed.AutofitAdapter
import unnamed.ImageLoader
import unnamed.ImageRequest
import unnamed.Ovd
import android.text.TextUtils
import unnamed.inflate
import unnamed.load

class MovieOvdsCardView : RecyclerView {
    /**
     * Read at tap time rather than copied into the adapter, so it can be set or changed after
     * construction; while it is null, taps do nothing.
     */
    var onOvdSelectedListener: ((ovd: Ovd) -> Unit)? = null
    private lateinit var ovdAdapter: OvdAdapter

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        val layoutManager = GridAutofitLayoutManager(context)
        ovdAdapter = OvdAdapter(layoutManager) { onOvdSelectedListener?.invoke(it) }
        this.adapter = ovdAdapter
        this.layoutManager = layoutManager
    }

    fun setOvds(ovds: List<Ovd>) = ovdAdapter.setItems(ovds)

    class OvdAdapter(layoutManager: GridAutofitLayoutManager, private val listener: (ovd: Ovd) -> Unit) : AutofitAdapter<Ovd>(layoutManager) {
        // Only the adapter's own item type is inflated; any other view type throws.
        override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
            itemViewType.id -> OvdViewHolder(listener, inflate(parent, R.layout.item_host))
            else -> throw InvalidViewHolderTypeException()
        }

        override fun onBindItemViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int, item: Any?) = when (viewHolder) {
            is OvdViewHolder -> viewHolder.bind(item as Ovd)
            else -> Unit
        }

        class OvdViewHolder(val listener: (ovd: Ovd) -> Unit, itemView: View) : RecyclerView.ViewHolder(itemView) {
            val hostImageView: ImageView = itemView.findViewById(R.id.hostImageView)
            val hostTextView: TextView = itemView.findViewById(R.id.hostTextView)

            /**
             * When the host has no image URL, load is called with an empty string and the name is
             * shown as text. Otherwise the logo is fetched resized to 600 and the text is cleared,
             * so a recycled row does not keep the other state. The click listener is replaced on
             * every bind so it reports the Ovd now bound.
             */
            fun bind(ovd: Ovd) {
                val host = ovd.host
                val imageUrl = host.imageUrl
                if (null == imageUrl || TextUtils.isEmpty(imageUrl)) {
                    hostImageView.load("")
                    hostTextView.text = host.name
                } else {
                    val request: ImageRequest = ImageLoader.with(hostImageView.context).load(host.imageUrl)
                    request.resize(600)
                    request.into(hostImageView)
                    hostTextView.text = ""
                }
                itemView.setOnClickListener { listener(ovd) }
            }
        }
    }
}
