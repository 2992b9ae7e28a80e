package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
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

// The view extensions of TheatersMapBottomView.

@JvmName("setVisibleExtension")
fun View.setVisible(visible: Boolean) = ViewUtils.show(this, visible)

fun View.gone() = ViewUtils.hide(this)

fun View.dpToPx(dp: Float): Float = ViewUtils.dpToPx(this, dp)

fun View.setSize(width: Int, height: Int) {
    layoutParams = layoutParams.also {
        it.width = width
        it.height = height
    }
}

fun View.inflateLayout(layoutId: Int, root: ViewGroup?, attach: Boolean): View =
    LayoutInflater.from(context).inflate(layoutId, root, attach)

/** What runs when an animation starts and when it ends, set in `listen { onStart { }; onEnd { } }`. */
class AnimationCallbacks {
    internal var start: () -> Unit = {}
    internal var end: () -> Unit = {}

    fun onStart(block: () -> Unit) {
        start = block
    }

    fun onEnd(block: () -> Unit) {
        end = block
    }
}

fun Animation.listen(init: AnimationCallbacks.() -> Unit) {
    val callbacks = AnimationCallbacks().apply(init)
    setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) = callbacks.start()
        override fun onAnimationEnd(animation: Animation) = callbacks.end()
        override fun onAnimationRepeat(animation: Animation) = Unit
    })
}
