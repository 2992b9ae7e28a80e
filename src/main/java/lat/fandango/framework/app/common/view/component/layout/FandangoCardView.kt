/*
 * A LinearLayout card with a header (title, optional decorator view, collapse arrow) above a
 * content container, all taken from a layout inflated in init. The first addView call, made by
 * init itself, attaches that inflated layout to the card. Every later addView, and every remove
 * call, goes to the content container, so children inflated from XML after construction land in
 * the card body. Styled attributes set the title, inner margin, collapsibility and header
 * decorator. Setting isCollapsible resets the card to expanded and shows or hides the arrow, while
 * header clicks toggle isCollapsed and swap the arrow and the container's visibility.
 */
package lat.fandango.framework.app.common.view.component.layout

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.properties.Delegates
import net.elrorix.android.R
import unnamed.ActivityStyler
import unnamed.DrawableTinter
import unnamed.ViewUtils

open class FandangoCardView : LinearLayout {
    var container: LinearLayout? = null
    lateinit var separator: View
    /**
     * Flipped by the first addView call. From then on every addView goes to container, so init
     * must add its inflated view before anything else adds one.
     */
    var hasAddedRoot = false
    /**
     * True while the content container is hidden. setupCollapsible resets it to false.
     */
    var isCollapsed: Boolean = false

    /**
     * Tinted on first use and then reused for every later toggle.
     */
    private val openedIndicator: Drawable by lazy {
        DrawableTinter.getTintedDrawable(context, R.drawable.arrow_open_dark, R.color.primary)
    }

    private val closedIndicator: Drawable by lazy {
        DrawableTinter.getTintedDrawable(context, R.drawable.arrow_close_dark, R.color.primary)
    }

    /**
     * Card view xml
     */
    lateinit var headerLayout: LinearLayout
    lateinit var titleTextView: TextView
    lateinit var headerDecoratorLayout: LinearLayout
    lateinit var collapsibleImage: ImageView

    /**
     * Delegates.observable runs the callback on every assignment, even of the same value, so each
     * set re-expands the card through setupCollapsible.
     */
    var isCollapsible by Delegates.observable(false) {
        _, _, newValue ->
        setupCollapsible(newValue)
    }

    constructor(context: Context?) : super(context) {
        init(null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attributeSet: AttributeSet?) {
        // Inflated without a parent. It is attached later by addView(view), which reaches the root
        // branch with generateDefaultLayoutParams().
        val view = LayoutInflater.from(context).inflate(R.layout.common_card_view, null)

        headerLayout = view.findViewById(R.id.fandango_card_header_layout)
        titleTextView = view.findViewById(R.id.fandango_card_view_title)
        headerDecoratorLayout = view.findViewById(R.id.fandango_card_header_decorator)
        collapsibleImage = view.findViewById(R.id.fandango_card_collapsible_image)

        headerLayout.setOnClickListener {
            onHeaderClick()
        }

        container = view.findViewById<LinearLayout>(R.id.fandango_card_content_layout)
        separator = view.findViewById(R.id.fandango_card_view_header_separator)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setBackgroundColor(ActivityStyler.getColor(context, R.color.theater_card_light))
            elevation = ViewUtils.dpToPx(this, 2f)
        }

        // The title, margin, collapsibility and decorator are read here and recycled after use.
        val attributes = context.obtainStyledAttributes(attributeSet, R.styleable.FandangoCardView)
        attributes?.let {
            val title = attributes.getString(R.styleable.FandangoCardView_card_title)
            setTitle(title)
            // getDimension gives pixels as a float and toInt truncates it, so 7.9px becomes a 7px
            // margin on all four sides. A value under 1px becomes 0 and leaves the container's
            // margins unchanged.
            val innerPadding = attributes.getDimension(R.styleable.FandangoCardView_card_inner_padding, 0f).toInt()
            if (innerPadding != 0) {
                val params = container?.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(innerPadding, innerPadding, innerPadding, innerPadding)
            }

            // Goes through the observable, so header clickability and the arrow are set here.
            isCollapsible = attributes.getBoolean(R.styleable.FandangoCardView_card_collapsible, false)

            // -1 means no decorator, and setHeaderIndicator then only clears the header slot.
            val decorator = attributes.getResourceId(R.styleable.FandangoCardView_card_header_decorator, -1)
            setHeaderIndicator(decorator)
            attributes.recycle()
        }

        addView(view)
    }

    /**
     * Flips isCollapsed first. A true result shows the closed arrow and hides the container, and
     * false shows the opened arrow and reveals it.
     */
    private fun onHeaderClick() {
        isCollapsed = !isCollapsed
        if (isCollapsed) {
            this@FandangoCardView.collapsibleImage.setImageDrawable(closedIndicator)
            container?.let {
                ViewUtils.hide(it)
            }
        } else if (!isCollapsed) {
            this@FandangoCardView.collapsibleImage.setImageDrawable(openedIndicator)
            container?.let {
                ViewUtils.show(it, true)
            }
        }
    }

    /**
     * The container is shown and isCollapsed cleared in both branches, so turning collapsibility
     * off never leaves the content hidden.
     */
    private fun setupCollapsible(isCollapsible: Boolean) {
        container?.let {
            ViewUtils.show(it, true)
        }
        isCollapsed = false
        if (isCollapsible) {
            headerLayout.isClickable = true
            collapsibleImage.setImageDrawable(openedIndicator)
            collapsibleImage.let { ViewUtils.show(it, true) }
        } else {
            headerLayout.isClickable = false
            collapsibleImage.let { ViewUtils.hide(it) }
        }
    }

    /**
     * Every addView overload funnels into the three-argument version, with -1 meaning append at
     * the end.
     */
    override fun addView(child: View?) {
        addView(child, -1)
    }

    override fun addView(child: View?, index: Int) {
        child?.let {
            addView(it, index, generateDefaultLayoutParams())
        }
    }

    /**
     * The width and height are copied onto the card's default layout params before routing.
     */
    override fun addView(child: View?, width: Int, height: Int) {
        val params = generateDefaultLayoutParams()
        params.width = width
        params.height = height
        addView(child, -1, params)
    }

    override fun addView(child: View?, params: ViewGroup.LayoutParams?) {
        addView(child, -1, params)
    }

    /**
     * Only the first call reaches LinearLayout itself. Later children go to container, and they
     * are dropped if container is null.
     */
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        if (!hasAddedRoot) {
            hasAddedRoot = true
            super.addView(child, index, params)
        } else {
            container?.let {
                it.addView(child, index, params)
            }
        }
    }

    /**
     * The remove overrides act on container only, so the header and root layout stay, and indexes
     * count container children.
     */
    override fun removeAllViews() {
        container?.let {
            it.removeAllViews()
        }
    }

    override fun removeView(view: View?) {
        container?.let {
            it.removeView(view)
        }
    }

    override fun removeViewAt(index: Int) {
        container?.let {
            it.removeViewAt(index)
        }
    }

    override fun removeViews(start: Int, count: Int) {
        container?.let {
            it.removeViews(start, count)
        }
    }

    /**
     * -1 is the no-decorator value. Any other id is inflated without a parent and replaces the
     * current decorator.
     */
    fun setHeaderIndicator(layoutId: Int) {
        headerDecoratorLayout.removeAllViews()
        if (layoutId == -1) {
            return
        }
        headerDecoratorLayout.addView(LayoutInflater.from(context).inflate(layoutId, null))
    }

    fun setHeaderIndicator(view: View) {
        headerDecoratorLayout.removeAllViews()
        headerDecoratorLayout.addView(view)
    }

    /**
     * Resolves the string resource and hands it to the String overload.
     */
    fun setTitle(titleResId: Int) {
        setTitle(context.getString(titleResId))
    }

    /**
     * A null or blank title hides the title, arrow and separator. A non-blank title shows the
     * title and separator but not the arrow; only setupCollapsible shows it again.
     */
    fun setTitle(title: String?) {
        if (title.isNullOrBlank()) {
            titleTextView.let {
                ViewUtils.hide(it)
            }
            collapsibleImage.let {
                ViewUtils.hide(it)
            }
            separator.let {
                ViewUtils.hide(it)
            }
        } else {
            titleTextView.let {
                ViewUtils.show(it, true)
                separator.let {
                    ViewUtils.show(it, true)
                }
                it.setText(title)
            }
        }
    }
}
