/*
 * Shows a vertical, horizontally centred placeholder made of an icon above a FandangoTextView
 * hint. The hint text, font and colour start from resource defaults, and NotFoundView XML
 * attributes replace them when set. The text view is kept in hintTextView so setHint can change
 * the message later. Every constructor runs initViews, so hintTextView is set before any caller
 * can reach setHint.
 */
package lat.fandango.framework.app.common.view.component

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import lat.fandango.framework.app.common.view.ui.FandangoTextView
import net.elrorix.android.R
import unnamed.FontLoader
import unnamed.ViewUtils

class NotFoundView : LinearLayout {

    private val WRAP_CONTENT = LayoutParams.WRAP_CONTENT
    lateinit var hintTextView: TextView

    constructor(context: Context?) : super(context) {
        initViews(null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initViews(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initViews(attrs)
    }

    fun initViews(attributeSet: AttributeSet?) {

        var hintText = context.getString(R.string.txt_not_found)
        var fontType = FontLoader.Fonts.FONT_SECONDARY_REGULAR_PLUS.value
        var fontColor = ViewUtils.getColor(context, R.color.text_secondary)
        orientation = VERTICAL

        // With a null attribute set this still returns an array with no values, so each getter
        // below falls back to the resource default above.
        val styledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.NotFoundView)
        if (styledAttributes != null) {
            hintText = styledAttributes.getString(R.styleable.NotFoundView_hint) ?: hintText
            // The font is read as a plain int so it can go straight to setTypefaceAndSizeForFont.
            fontType = styledAttributes.getInt(R.styleable.NotFoundView_customFont, fontType)
            fontColor = styledAttributes.getColor(R.styleable.NotFoundView_fontColor, fontColor)
            // The array must not be read after recycle, so every attribute is read first.
            styledAttributes.recycle()
        }

        val icon = ImageView(context).apply {
            setImageResource(R.drawable.rating)
            layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        }
        gravity = Gravity.CENTER_HORIZONTAL
        addView(icon)

        val textView = FandangoTextView(context).apply {
            layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            setTypefaceAndSizeForFont(fontType)
            setTextColor(fontColor)
            text = hintText
            gravity = Gravity.CENTER_HORIZONTAL
        }

        // This reference is what setHint writes to.
        this.hintTextView = textView
        addView(textView)
    }

    fun setHint(message: String) {
        hintTextView.text = message
    }
}
