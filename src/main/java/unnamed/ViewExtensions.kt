package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

/** Takes the view out of the layout. */
fun hide(view: View) = ViewUtils.hide(view)

/** Shows the view, or takes it out of the layout. */
fun setVisible(view: View, visible: Boolean) = ViewUtils.show(view, visible)

/** Inflates the layout for the parent without attaching it. */
fun inflate(parent: ViewGroup, layoutId: Int): View = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)

/** Inflates the layout on its own (a list row's holder gets default layout parameters). */
fun inflate(context: Context, layoutId: Int): View = LayoutInflater.from(context).inflate(layoutId, null)

/** Loads the image at the URL; an empty URL clears the view. */
fun ImageView.load(url: String?) {
    if (url.isNullOrEmpty()) setImageDrawable(null) else ImageLoader.with(context).load(url).into(this)
}

fun ImageView.loadImage(url: String?) = load(url)
