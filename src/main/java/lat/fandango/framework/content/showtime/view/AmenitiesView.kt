/*
 * Lays out a list of amenities as wrapping rows of clickable views, placing each child by its left
 * and top margins rather than by layout rules. On each measure pass, layoutAmenities receives the
 * offered width and sorts the amenities by name length. It then builds one view per amenity
 * through getViewForAmenity, estimates the view's size with expectedSize, and places it either
 * after a dot separator or at the start of a new row. Tapping an amenity opens a dialog with its
 * name and description. A new value for amenities takes effect only on the next measure pass.
 */
package lat.fandango.framework.content.showtime.view

import android.app.AlertDialog
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import lat.fandango.framework.app.common.view.ui.FandangoTextView
import net.elrorix.android.R
import unnamed.ActivityStyler
import unnamed.Amenity
import androidx.core.content.ContextCompat
import unnamed.ViewUtils

class AmenitiesView : RelativeLayout {

    /**
     * On each layout pass this is replaced by a copy sorted by name length.
     */
    var amenities = emptyList<Amenity>()

    constructor(context: Context?) : super(context) {
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
    }

    constructor(context: Context?, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
    }

    private fun defaultParams() = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
    )

    data class Size(val width: Int, val height: Int)

    /**
     * Returns the size used for placement. A FandangoTextView is measured with unbounded width, so
     * its text stays on one line. An ImageView gets a fixed 41 by 14 dp. Any other view, including
     * the plain TextView separator, gets a fixed 16 by 14 dp.
     */
    private fun expectedSize(view: View): Size {
        if (view is FandangoTextView) {
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST)
            )
            return Size(view.measuredWidth, view.measuredHeight)
        } else if (view is ImageView) {
            return Size(
                    width = ViewUtils.dpToPx(view, 41f).toInt(),
                    height = ViewUtils.dpToPx(view, 14f).toInt()
            )
        } else {
            return Size(
                    width = ViewUtils.dpToPx(view, 16f).toInt(),
                    height = ViewUtils.dpToPx(view, 14f).toInt()
            )
        }
    }

    /**
     * Compares by name length only, so names of equal length keep their incoming order under the
     * stable sortedWith.
     */
    class AmenityLengthComparator : Comparator<Amenity> {
        override fun compare(o1: Amenity, o2: Amenity): Int {
            return compareValues(o1.name.length, o2.name.length)
        }
    }

    /**
     * The dialog takes its context from the anchor view, not from the clicked view passed to
     * onClick, and its one button only dismisses it.
     */
    private class AmenityClickListener(private val anchorView: View, private val amenity: Amenity) : View.OnClickListener {
        override fun onClick(v: View?) {
            val dialog = AlertDialog.Builder(anchorView.context, R.style.CustomAlertDialog)
                    .setTitle(amenity.name)
                    .setMessage(amenity.description)
                    .setNegativeButton(anchorView.context.getText(R.string.txt_ok), null)
                    .create()
            dialog.show()
        }
    }

    /**
     * A new separator is built for each amenity because a View can have only one parent.
     */
    private fun getSeparatorView() : View {
        val view = TextView(context)
        view.text = "\u00b7"
        view.gravity = Gravity.CENTER
        view.setTextColor(ActivityStyler.getColor(view.context, R.color.primary))
        view.setTypeface(null, Typeface.BOLD)
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        return view
    }

    private fun getViewForAmenity(amenity: Amenity): View {
        // The amenity with the code below is shown as an image. Every other amenity is inflated as
        // a TextView without being attached, so layoutAmenities adds it with its own params.
        val view : View =
                when (amenity.code) {
                    "r456QLE8" -> {
                        val view = ImageView(context)
                        view.setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.logo_real3d))
                        view
                    }
                    else -> LayoutInflater.from(context).inflate(R.layout.view_single_amenity, this, false) as TextView
                }
        view.setClickable(true)
        view.setOnClickListener(AmenityClickListener(view, amenity))

        if (view is TextView) {
            view.setText(amenity.name)
        }

        return view
    }

    /**
     * Uses greedy wrapping. A view fits when left plus a separator width plus its own width is
     * strictly below containerWidth; the separator width is counted even where no separator is
     * added. Example with a 300 px container, a 16 px separator and 100 px views: the first view
     * goes at 0, the second goes after a separator at 116, and left becomes 216. For the third,
     * 216+16+100 = 332, so it starts a new row at 0.
     */
    private fun layoutAmenities(containerWidth: Int) {
        // Laid out again on every measure pass: the views of the last pass go first.
        removeAllViews()
        var left = 0
        var top = 0
        var maxHeight = 0
        var first = true
        var separator : View
        var separatorSize : Size
        amenities = amenities.sortedWith(AmenityLengthComparator())
        for (amenity in amenities) {

            val view = getViewForAmenity(amenity)
            val viewSize = expectedSize(view)
            separator = getSeparatorView()
            separatorSize = expectedSize(separator)

            if (left + separatorSize.width + viewSize.width < containerWidth) {
                maxHeight = maxOf(maxHeight, viewSize.height)
                if (!first) {
                    val separatorParams = defaultParams()
                    // The separator takes the tallest height seen so far in the row, so a
                    // separator placed before a taller view stays shorter than it.
                    separatorParams.height = maxHeight
                    separatorParams.width = separatorSize.width
                    separatorParams.leftMargin = left
                    separatorParams.topMargin = top
                    addView(separator, separatorParams)
                    left += separatorSize.width
                }

                val params = defaultParams()

                params.leftMargin = left
                params.topMargin = top
                addView(view, params)
                left += viewSize.width
                first = false
            } else {
                // A wrapped view starts its row at left 0 with no separator, even if it is wider
                // than the container. Top moves down by the previous row's tallest height. If the
                // very first amenity wraps, first stays true, so the next view that fits gets no
                // separator.
                left = viewSize.width
                top += maxHeight
                maxHeight = viewSize.height

                val params = defaultParams()
                params.leftMargin = 0
                params.topMargin = top
                addView(view, params)
            }
        }

        invalidate()
    }

    /**
     * Children are rebuilt before super.onMeasure so that RelativeLayout measures the new set.
     * With a width of 0, every view fails the fit test and goes on its own row.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        layoutAmenities(View.MeasureSpec.getSize(widthMeasureSpec))
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
