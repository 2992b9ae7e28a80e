/*
 * Lays out showtimes as a wrapping grid of fixed-size buttons, positioning each by its margins. On
 * each measure pass, layoutShowtimes rebuilds one TextView per showtime through getView. Each view
 * shows the time formatted with the time_format pattern and is styled by whether the showtime is
 * available. Tapping an available showtime reports it to listener. Tapping an unavailable one
 * shows a notice only when isTicketingEnabled is false.
 */
package lat.fandango.framework.content.showtime.view

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import net.elrorix.android.R
import unnamed.ActivityStyler
import unnamed.DateFormatter
import unnamed.Showtime

class ShowtimesView : RelativeLayout {

    var showtimes = emptyList<Showtime>()
    private val activeColor = ActivityStyler.getColor(context, R.color.movie_time_active_text_color)
    private val inactiveColor = ActivityStyler.getColor(context, R.color.movie_time_active_text_color)
    var listener: ShowtimeListener? = null
    /**
     * Truncates toward zero: at density 1.5, 72 dp gives 108 px and 5 dp gives 7 px.
     */
    private fun dpToPx(dp: Int) : Int = (dp * context.resources.displayMetrics.density).toInt()

    /**
     * Every cell uses this fixed size; the inflated view is never measured.
     */
    private val defaultWidth : Int = dpToPx(72)
    private val defaultHeight : Int = dpToPx(40)
    /**
     * Only a stored false shows the notice for an unavailable showtime. True or null ignore such a
     * tap.
     */
    var isTicketingEnabled: Boolean? = false

    private fun defaultParams() = RelativeLayout.LayoutParams(defaultWidth, defaultHeight)

    data class Size(val width: Int, val height: Int)

    interface ShowtimeListener {
        fun onShowtimeSelected(showtime: Showtime)
    }

    constructor(context: Context?) : super(context) {
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
    }

    constructor(context: Context?, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
    }

    private fun getView(showtime: Showtime, inflater: LayoutInflater): TextView {
        val view = inflater.inflate(
                R.layout.view_showtime_view_item, this, false
        ) as TextView
        view.setText(
                DateFormatter.format(
                        showtime.time,
                        context.getString(R.string.time_format)
                )
        )

        if (showtime.isAvailable) {
            ActivityStyler.applyBackground(R.drawable.movie_time_selector_enabled, view)
            view.setTextColor(activeColor)
        } else {
            ActivityStyler.applyBackground(R.drawable.movie_time_disabled, view)
            view.setTextColor(inactiveColor)
        }

        // The listener and isTicketingEnabled are read at tap time, not when the view is built.
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (showtime.isAvailable) {
                    listener?.onShowtimeSelected(showtime)
                } else if (isTicketingEnabled == false) {
                    val alert = AlertDialog.Builder(context, R.style.CustomAlertDialog)
                            .setMessage(context.getString(R.string.theater_does_not_sell_ticket))
                            .setNegativeButton(context.getText(R.string.txt_ok), null)
                            .create()
                    alert.show()
                }
            }
        })

        return view
    }

    private fun layoutShowtimes(containerWidth: Int) {
        // Laid out again on every measure pass: the views of the last pass go first.
        removeAllViews()
        // The horizontal and vertical gaps between cells.
        val bestShowtimeGap = Size(dpToPx(5), dpToPx(10))

        var left = 0
        var top = 0
        var maxHeight = 0
        val inflater = LayoutInflater.from(context)
        for (showtime in showtimes) {
            val view = getView(showtime, inflater)

            val showtimeSize = Size(defaultWidth, defaultHeight)

            maxHeight = maxOf(maxHeight, showtimeSize.height)
            // A cell fits when left plus one gap plus the cell width is strictly below
            // containerWidth. Example at density 1 with 300 px: cells go at 0, 77 and 154, and
            // left becomes 231. Then 231+5+72 = 308, so the fourth cell wraps to left 0 and top
            // 40+10 = 50.
            if (left + bestShowtimeGap.width + showtimeSize.width < containerWidth) {
                val params = defaultParams()

                params.leftMargin = left
                params.topMargin = top
                addView(view, params)
                left += showtimeSize.width + bestShowtimeGap.width
            } else {
                // maxHeight goes back to the fixed height on the next iteration before any wrap,
                // so each row steps down by the cell height plus the vertical gap.
                top += maxHeight + bestShowtimeGap.height
                maxHeight = 0

                val params = defaultParams()
                params.leftMargin = 0
                params.topMargin = top
                addView(view, params)
                left = showtimeSize.width + bestShowtimeGap.width
            }
        }

    }

    /**
     * Cells are rebuilt before super.onMeasure measures them. With a width of 0, every cell wraps,
     * so even the first one sits below an empty row.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        layoutShowtimes(View.MeasureSpec.getSize(widthMeasureSpec))
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
