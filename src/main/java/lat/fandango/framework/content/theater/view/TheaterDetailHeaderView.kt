/*
 * Inflates a header layout into this LinearLayout and keeps its title text and logo image views.
 * setTitle always sets the title and shows the logo only when an image string is given, loading it
 * through ImageLoader; a null image hides the logo with GONE so it takes no space.
 */
package lat.fandango.framework.content.theater.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import lat.fandango.framework.app.common.view.ui.FandangoTextView
import net.elrorix.android.R
import unnamed.ImageLoader

class TheaterDetailHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    private val titleTextView: FandangoTextView
    private val logoImageView: ImageView

    init {
        // Inflating with this as the root attaches the layout's views to this view, so the lookups
        // below search inside it.
        val root = LayoutInflater.from(context).inflate(R.layout.view_theater_detail_header, this)
        titleTextView = root.findViewById(R.id.title_text_view)
        logoImageView = root.findViewById(R.id.logo_image_view)
    }

    fun setTitle(title: String, image: String?) {
        titleTextView.setText(title)
        if (image != null) {
            ImageLoader.loadImage(logoImageView, image, false)
            logoImageView.setVisibility(View.VISIBLE)
        } else {
            logoImageView.setVisibility(View.GONE)
        }
    }
}
