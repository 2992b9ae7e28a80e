/*
 * Draws a centred row of five stars, each full, half or empty according to a fractional progress,
 * and can let the user drag across the row to set that progress. getExpectedStates turns
 * currentProgress into per-star states, and onDraw, getProgress and onTouchEvent all read those
 * states. onTouchEvent compares them with the last drawn states, so the listener fires and the
 * view redraws only when a visible star changes. onMeasure shrinks the requested star size to fit,
 * and XML attributes are read once, from the constructors, through loadStarImages.
 */
package lat.fandango.framework.app.common.view.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.security.InvalidParameterException
import kotlin.math.min
import net.elrorix.android.R
import unnamed.ViewUtils
import androidx.core.content.ContextCompat

class RatingView : View{

    private val starsCount : Int = 5
    private val defaultStarSize : Int = dp(36).toInt()
    private val defaultStarMargin : Int = dp(10).toInt()

    private var onRatingChangedListener : ((Double) -> Unit)? = null
    private var starSize : Int = defaultStarSize
    /**
     * This is the requested size, and starSize is the copy that onMeasure clamps, so it can grow
     * back after a larger measurement.
     */
    private var desiredStarSize : Int = starSize
    private var starsMargin : Int = defaultStarMargin
    /**
     * Every constructor overwrites this and isDragEnabled in setCustomAttributes, with 0 and false
     * when the attributes are absent.
     */
    private var currentProgress = 2.5
    private lateinit var fullStarImage: Drawable
    private lateinit var halfStarImage: Drawable
    private lateinit var emptyStarImage: Drawable
    private val STATE_FULL  = -1
    private val STATE_HALF  = -2
    private val STATE_EMPTY = -3
    /**
     * These are the states from the last draw or the last state-changing touch.
     */
    private var currentStates = listOf<Int>()
    private var isDragEnabled = true


    constructor(context: Context) : super(context) {
        loadStarImages(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        loadStarImages(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        loadStarImages(context, attrs)
    }

    private fun dp(value : Int): Float {
        return dp(value.toFloat())
    }

    private fun dp(value: Float): Float {
        return ViewUtils.dpToPx(context, value)
    }

    private fun getExpectedStates() : List<Int> {
        val states = ArrayList<Int>(starsCount)
        for (i in 0 until starsCount) {
            // For example, progress 2.3 gives full and full for stars 0 and 1, half for star 2
            // (2.3 is at least 2.15 but below 2.55), then empty and empty. Progress 2.1 leaves
            // star 2 empty, and 2.6 makes it full.
            states.add(if (currentProgress >= i + 0.55 && currentProgress <= starsCount) {
                STATE_FULL
            }
            else if (currentProgress >= i + 0.15 && currentProgress<= i + 0.55) {
                STATE_HALF
            }
            else {
                STATE_EMPTY
            })
        }
        return states
    }

    // Maps a horizontal touch position to a rating, counting partially covered stars
    private fun getRelativeProgress(x : Float) : Double {
        var result = 0.0
        // With width 300, starSize 36 and margin 10, fullW is 220, paddingSpace is 40 and rowEndX
        // is 260.
        val fullW = starsCount * (starSize + starsMargin) - starsMargin
        val paddingSpace = (width - fullW) / 2
        val rowEndX = fullW + paddingSpace

        if (x <= paddingSpace) {
            return result
        } else if (x in paddingSpace.toDouble()..rowEndX.toDouble()) {
            var i = paddingSpace
            // Continuing that example, x = 100 adds 1 for the first star and 14/36 for the second,
            // then stops at i = 132, giving 1.389, which shows as 1.5 stars. A touch inside a
            // margin, such as x = 80, adds nothing for that gap.
            while (i <= rowEndX) {
                if (i > x) {
                    return result
                }
                val prevLimit = i
                i += starSize
                // The min caps each star's share at 1, so a star the touch has passed counts as
                // whole.
                result += min(starSize.toFloat(), x - prevLimit) / starSize
                i += starsMargin
            }
        } else {
            result = starsCount.toDouble()
            return result
        }
        return result
    }

    private fun setCustomAttributes(attributeSet: AttributeSet?) {
        // Chaining recycle onto the same safe call frees the array after all reads are done.
        context.obtainStyledAttributes(attributeSet, R.styleable.RatingView)?.also {
            starsMargin = it.getDimensionPixelSize(R.styleable.RatingView_starMargin, defaultStarMargin)
            currentProgress = it.getFloat(R.styleable.RatingView_currentProgress,0f).toDouble()
            isDragEnabled = it.getBoolean(R.styleable.RatingView_dragEnabled, false)
            // The value is stored in desiredStarSize too so onMeasure can restore it after
            // clamping.
            starSize = it.getDimensionPixelSize(R.styleable.RatingView_starSize, defaultStarSize).also {
                desiredStarSize = it
            }
        }?.recycle()
    }

    fun setOnRatingChangedListener(listener : ((Double) -> Unit)?) {
        onRatingChangedListener = listener
    }

    /**
     * This is derived from the star states, so it is quantised to halves. A progress of 2.3
     * reports 2.5.
     */
    fun getProgress(): Double {
        var result = 0.0
        for (currentState in getExpectedStates()) {
            when (currentState) {
                STATE_FULL -> result++
                STATE_HALF -> result += 0.5
            }
        }
        return result
    }

    override fun onDraw(c: Canvas) {
        super.onDraw(c)
        // This uses the same centring as getRelativeProgress, so touch positions match the drawn
        // stars.
        val paddingSpace = (starsCount * (starSize + starsMargin) - starsMargin).let {
            (width - it) / 2
        }
        var prevBound = paddingSpace
        val topBound = (height - starSize) / 2
        currentStates = getExpectedStates()
        for (s in currentStates) {
            when(s) {
                // The three drawables are shared by all stars, so the bounds are reset before each
                // draw.
                STATE_FULL -> fullStarImage.setBounds(prevBound, topBound, prevBound + starSize, topBound + starSize).also {
                    fullStarImage.draw(c)
                }
                STATE_HALF -> halfStarImage.setBounds(prevBound, topBound, prevBound + starSize, topBound + starSize).also {
                    halfStarImage.draw(c)
                }
                else -> emptyStarImage.setBounds(prevBound, topBound, prevBound + starSize, topBound + starSize).also {
                    emptyStarImage.draw(c)
                }
            }
            prevBound += starSize + starsMargin
        }
    }

    override fun onMeasure(w: Int, h: Int) {
        super.onMeasure(w, h)
        val minW = starsCount * (starSize + starsMargin) - starsMargin + paddingLeft + paddingRight
        val minH = starSize + paddingBottom + paddingTop
        val measuredWidth  = View.resolveSize(minW, w)
        val measuredHeight = View.resolveSize(minH, h)
        // For example, a measured width of 200 with margin 10 and no padding gives (200 - 40) / 5
        // = 32 px per star.
        val maxStarSizeWidth = (measuredWidth - (starsCount - 1) * starsMargin - paddingLeft - paddingRight) / starsCount
        // Resetting starSize here means each measure starts again from the requested size.
        starSize = desiredStarSize
        if (starSize > maxStarSizeWidth) {
            starSize = maxStarSizeWidth
        }
        if (starSize > measuredHeight) {
            starSize = measuredHeight
        }
        // This stops starSize going negative when margins and padding exceed the available width.
        starSize = Math.max(0, starSize)
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!isDragEnabled) {
            return super.onTouchEvent(event)
        }
        // Returning true on DOWN keeps the MOVE events coming, while UP and other actions go to
        // the superclass.
        if(event != null && (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE)) {
            currentProgress = getRelativeProgress(event.x)
            // Listeners get the rating rounded to halves, and only when some star changes state.
            if (currentStates != getExpectedStates()) {
                currentStates = getExpectedStates()
                onRatingChangedListener?.invoke(getProgress())
                invalidate()
            }
            return true
        }
        return super.onTouchEvent(event)
    }

    fun setDragEnabled(isEnabled: Boolean) {
        isDragEnabled = isEnabled
    }

    fun setProgress(progress: Double) {
        // Unlike dragging, this passes the raw value to the listener and calls it even when no
        // star changes.
        if (progress < 0 || progress > starsCount) {
            throw InvalidParameterException("Progress cannot exceed ")
        }
        currentProgress = progress
        onRatingChangedListener?.invoke(progress)
        invalidate()
    }

    fun setStarSize(size: Int, reload : Boolean = false) {
        // desiredStarSize is not changed, so the next onMeasure brings starSize back to the
        // requested size.
        starSize = size
        if (reload)
            invalidate()
    }

    fun setStarsMargin(margin: Int, reload: Boolean = false) {
        starsMargin = margin
        if (reload)
            invalidate()
    }

    fun loadStarImages(context: Context, attributeSet: AttributeSet?) {
        fullStarImage = ContextCompat.getDrawable(context, R.drawable.icon_star_full)!!
        halfStarImage = ContextCompat.getDrawable(context, R.drawable.icon_half_star)!!
        emptyStarImage = ContextCompat.getDrawable(context, R.drawable.icon_star_empty)!!
        // This runs from every constructor, after the drawables have loaded.
        setCustomAttributes(attributeSet)
    }
}
