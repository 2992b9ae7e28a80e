/*
 * Builds a bottom panel for a theaters map: a RelativeLayout holding a legend and an overlapping
 * search-this-area control, followed by an ad view. setExperience sets which legend rows show,
 * their padding, fonts, icon sizes and images. setState swaps the legend and the search control
 * with zoom-in and fade-out animations and switches a spinner or reload icon inside the search
 * control. init must inflate and assign every view before it calls setExperience and setState,
 * because both look views up by id or use the lateinit fields.
 */
package lat.fandango.framework.content.theater.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import lat.fandango.framework.app.ads.view.FandangoAdView
import lat.fandango.framework.app.common.view.ui.FandangoTextView
import net.elrorix.android.R
import unnamed.AdData
import unnamed.FontLoader
import unnamed.Logger
import unnamed.TheaterExperience
import unnamed.TheatersMapState
import unnamed.ViewUtils
import unnamed.dpToPx
import unnamed.gone
import unnamed.inflateLayout
import unnamed.listen
import unnamed.setSize
import unnamed.setVisible

class TheatersMapBottomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private var currentExperience: TheaterExperience? = null
    /**
     * Null until init calls setState, so that first call never takes the same-state early return.
     * After that it holds the last state that was applied.
     */
    private var currentState: TheatersMapState? = null
    /**
     * Two presets that the experiences combine. For example, TicketingAndReservedSeating uses
     * Small text with Medium, 15 dp icons.
     */
    private enum class LegendSize {
        Small,
        Medium
    }

    private lateinit var legendsView: View


    private  lateinit var searchThisArea: View
    private  lateinit var loadingView: View
    private  lateinit var reloadImageView: View
    private  lateinit var theatersMapAdView: FandangoAdView

    /**
     * Makes the view visible when the zoom starts, so the animation plays on a shown view rather
     * than a hidden one.
     */
    private fun displayWithAnimation(view: View) {
        val zoom = AnimationUtils.loadAnimation(view.context, R.anim.zoomanimate)
        zoom.listen {
            onStart {
                Logger.debug("ON ANIMATION DISPLAAAAY")
                view.setVisible(true)
            }
        }
        view.startAnimation(zoom)
    }

    /**
     * Keeps the view visible while it fades and hides it only when the animation ends, so the fade
     * can be seen.
     */
    private fun hideWithAnimation(view: View) {
        val fadeOut = AnimationUtils.loadAnimation(view.context, R.anim.fade_out_animate)
        fadeOut.listen {
            onEnd {
                Logger.debug("ON ANIMATION hideee")
                view.setVisible(false)
            }
        }
        view.startAnimation(fadeOut)
    }

    /**
     * Gives each of the three legend icons, looked up by id on every call, a square size: 10 dp
     * for Small or 15 dp for Medium.
     */
    private fun setLegendIconsSize(size: LegendSize) {
        val sizeInDp: Float = when (size) {
            LegendSize.Small -> 10f
            LegendSize.Medium -> 15f
        }
        // toInt drops any fractional pixel, rounding the size down.
        val finalSize = this.dpToPx(sizeInDp).toInt()
        val reservedSeatingImageView = this.findViewById<ImageView>(R.id.reservedSeatingImageView)
        reservedSeatingImageView.setSize(finalSize, finalSize)
        val ticketingImageView = this.findViewById<ImageView>(R.id.ticketingImageView)
        ticketingImageView.setSize(finalSize, finalSize)
        val notAvailableImageView = this.findViewById<ImageView>(R.id.notAvailableImageView)
        notAvailableImageView.setSize(finalSize, finalSize)
    }

    /**
     * Applies one semibold font to all three legend hints: the small style for Small and the
     * regular style for Medium.
     */
    private fun setLegendTextSize(size: LegendSize) {
        val font: FontLoader.FontStyle = when (size) {
            LegendSize.Small -> FontLoader.FontStyle.FONT_SEMIBOLD_SMALL
            LegendSize.Medium -> FontLoader.FontStyle.FONT_SEMIBOLD_REGULAR
        }

        val reservedSeatingHintTextView = this.findViewById<FandangoTextView>(R.id.reservedSeatingHintTextView)
        reservedSeatingHintTextView.setFont(font)
        val ticketingHintTextView = this.findViewById<FandangoTextView>(R.id.ticketingHintTextView)
        ticketingHintTextView.setFont(font)
        val notAvailableHintTextView = this.findViewById<FandangoTextView>(R.id.notAvailableHintTextView)
        notAvailableHintTextView.setFont(font)
    }

    /**
     * Takes dp rather than pixels and applies the same value to all four sides.
     */
    private fun setPadding(view: View, padding: Float) {
        val paddingPx = view.dpToPx(padding).toInt()
        view.setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
    }

    init {
        // Lets children, for example during the zoom animation, draw outside this view's bounds
        // instead of being clipped.
        this.setClipChildren(false)
        setOrientation(VERTICAL)
        val relativeLayout = RelativeLayout(context)
        // Both children below are added without layout rules, so they overlap in the same place.
        // setState keeps only one of them showing at a time.
        relativeLayout.setLayoutParams(LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        legendsView = this.inflateLayout(R.layout.theaters_map_legend, relativeLayout, false)
        // Both views start hidden; the setState call at the end of init reveals the legend.
        legendsView.setVisible(false)
        relativeLayout.addView(legendsView)
        searchThisArea = this.inflateLayout(R.layout.view_search_this_area, relativeLayout, false)
        searchThisArea.setVisible(false)
        relativeLayout.addView(searchThisArea)
        this.addView(relativeLayout)
        // These two views live inside searchThisArea, so toggling the spinner and reload icon only
        // affects the search control.
        loadingView = searchThisArea.findViewById(R.id.showMoreProgressBar)
        reloadImageView = searchThisArea.findViewById(R.id.rotateImageView)
        // Added after the RelativeLayout, so in this vertical layout the ad sits below the legend
        // and search area.
        theatersMapAdView = FandangoAdView(context)
        theatersMapAdView.setup()
        this.addView(theatersMapAdView)
        // Must run after the legend is added to this view, because setExperience finds its rows
        // and icons through findViewById on this.
        this.setExperience(TheaterExperience.OnlyTicketing)
        // Coming from a null state this fades out the already hidden search control and zooms in
        // the legend.
        setState(TheatersMapState.Normal)
        currentExperience = TheaterExperience.OnlyTicketing
    }

    /**
     * A null value is ignored, so any ad data set earlier stays shown.
     */
    fun setAdContent(adData: AdData?) {
        if (adData != null) {
            theatersMapAdView.setData(adData)
        }
    }

    /**
     * Each branch sets visibility, padding, fonts, icon sizes and icons as a whole, so switching
     * experiences leaves no legend row sized for the previous one.
     */
    fun setExperience(experience: TheaterExperience) {
        currentExperience = experience
        when (experience) {
            TheaterExperience.OnlyTicketing -> {
                ViewUtils.gone(findViewById<LinearLayout>(R.id.reservedSeatingContainerView))
                ViewUtils.gone(findViewById<LinearLayout>(R.id.notAvailableContainerView))

                // OnlyTicketing uses 12 dp padding, medium text and 10 dp icons, the reverse of
                // the size mix used for TicketingAndReservedSeating.
                setPadding(legendsView, 12f)

                setLegendTextSize(LegendSize.Medium)
                setLegendIconsSize(LegendSize.Small)

                val ticketingImageView = findViewById<ImageView>(R.id.ticketingImageView)
                ticketingImageView.setImageResource(R.drawable.ic_legend_ticket)
            }

            TheaterExperience.TicketingAndReservedSeating -> {
                ViewUtils.setVisible(findViewById<LinearLayout>(R.id.reservedSeatingContainerView), true)
                ViewUtils.setVisible(findViewById<LinearLayout>(R.id.notAvailableContainerView), true)

                setPadding(legendsView, 10f)

                setLegendTextSize(LegendSize.Small)
                setLegendIconsSize(LegendSize.Medium)

                // Hint text and the other icons are set only in the reserved-seating branches.
                // OnlyTicketing leaves them as they are, but hides the rows that show them.
                val reservedSeatingHintTextView = findViewById<FandangoTextView>(R.id.reservedSeatingHintTextView)
                reservedSeatingHintTextView.setText(R.string.theater_map_legend_reserved_seating)

                val reservedSeatingImageView = findViewById<ImageView>(R.id.reservedSeatingImageView)
                reservedSeatingImageView.setImageResource(R.drawable.ic_legend_seats)

                val ticketingImageView = findViewById<ImageView>(R.id.ticketingImageView)
                ticketingImageView.setImageResource(R.drawable.ic_legend_ticket)

                val notAvailableImageView = findViewById<ImageView>(R.id.notAvailableImageView)
                notAvailableImageView.setImageResource(R.drawable.ic_legend_not_interested)
            }
            // Uses small text and small icons together, with round drawables and a different
            // reserved-seating hint.
            TheaterExperience.TicketingAndReservedSeatingModified -> {
                ViewUtils.setVisible(findViewById<LinearLayout>(R.id.reservedSeatingContainerView), true)
                ViewUtils.setVisible(findViewById<LinearLayout>(R.id.notAvailableContainerView), true)


                setPadding(legendsView, 10f)

                setLegendTextSize(LegendSize.Small)
                setLegendIconsSize(LegendSize.Small)

                val reservedSeatingHintTextView = findViewById<FandangoTextView>(R.id.reservedSeatingHintTextView)
                reservedSeatingHintTextView.setText(R.string.theater_map_legend_ticketing_reserved_seating)

                val reservedSeatingImageView = findViewById<ImageView>(R.id.reservedSeatingImageView)
                reservedSeatingImageView.setImageResource(R.drawable.round_reserved_seating)

                val ticketingImageView = findViewById<ImageView>(R.id.ticketingImageView)
                ticketingImageView.setImageResource(R.drawable.round_filter_number)

                val notAvailableImageView = findViewById<ImageView>(R.id.notAvailableImageView)
                notAvailableImageView.setImageResource(R.drawable.round_not_available)
            }
        }
    }

    fun setSearchThisAreaListener(listener: OnClickListener) {
        // The listener covers the whole search control, including its reload icon and spinner.
        searchThisArea.setOnClickListener(listener)
    }

    fun setState(state: TheatersMapState) {
        Logger.debug("Settings theaters state current: $currentState   - new: $state")
        // A repeated state returns here, before any animation runs and before currentState
        // changes.
        if (currentState === state) return
        when (state) {
            TheatersMapState.Normal -> {
                // Runs whatever the previous state was. The spinner or reload icon is left as it
                // was inside the now hidden search control.
                hideWithAnimation(searchThisArea)
                displayWithAnimation(legendsView)
            }

            TheatersMapState.SearchThisArea -> {
                // Coming from LoadingSearch, the search control is already showing, so only the
                // icons change and no animation replays.
                if (currentState === TheatersMapState.Normal) {
                    displayWithAnimation(searchThisArea)
                    hideWithAnimation(legendsView)
                }
                reloadImageView.setVisible(true)
                loadingView.gone()
            }

            // Coming from Normal also swaps the views; the loading indicator is always toggled
            TheatersMapState.LoadingSearch -> {
                if (currentState === TheatersMapState.Normal) {
                    displayWithAnimation(searchThisArea)
                    hideWithAnimation(legendsView)
                }
                // The spinner replaces the reload icon inside the search view.
                loadingView.setVisible(true)
                reloadImageView.gone()
            }
            else -> {}
        }
        // Updated last so the branches above compare against the previous state.
        currentState = state
    }

}
