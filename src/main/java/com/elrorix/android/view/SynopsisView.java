/*
 * Shows a movie synopsis as text that expands when tapped. load() hides the view for null or empty
 * text. It shows the full text at once when it fits within the length limit. Otherwise it shows an
 * ellipsized summary ending in a link-colored "More", with an optional bold label in front. The
 * click handler rebuilds the full text from the stored synopsis and showLabel fields.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elrorix.android.utils.StringHelper;

import net.elrorix.android.R;

public class SynopsisView extends TextView implements View.OnClickListener {

    /**
     * Default character limit that load(String) passes to the full load().
     */
    public static final int SYNOPSIS_SHORT_LENGTH = 70;
    public static final int SYNOPSIS_LONG_LENGTH = 170;
    private String synopsis;
    private boolean showLabel;

    public SynopsisView(Context context) {
        super(context);
        initialize();
    }

    public SynopsisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public SynopsisView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        this.setOnClickListener(this);
    }

    public void load(String s) {
        load(s, SYNOPSIS_SHORT_LENGTH, false);
    }

    public void load(String s, int length, boolean showLabel) {
        this.showLabel = showLabel;
        this.synopsis = s;
        // The view is hidden; the stored synopsis is still replaced, so a later tap shows the new
        // value.
        if (s == null || s.length() == 0) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
            if (s.length() <= length) {
                // Text that fits is shown in full by reusing the click handler.
                this.onClick(this);
            } else {
                String summary = StringHelper.ellipsize(s, length) + " More";
                Spannable spannable = new SpannableString(summary);

                if (showLabel) {
                    String label = this.getResources().getString(R.string.label_synopsis);
                    summary = label + " " + summary;
                    // The Spannable is rebuilt after the label is prefixed, so span offsets index
                    // into the full string.
                    spannable = new SpannableString(summary);
                    setBoldSpan(spannable, 0, label.length());
                }
                // Color the trailing "More" as a link
                int last = summary.length();
                // The last four characters are the appended "More". For an 80-character summary
                // the span covers offsets 76 to 80.
                setColorSpan(spannable, last - 4, last, this.getResources().getColor(R.color.hyperlink));
                this.setText(spannable);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping shows the whole synopsis, with the label bolded over offsets 0 to the label's
        // length when showLabel is set.
        if (showLabel) {
            String label = this.getResources().getString(R.string.label_synopsis);
            String summary = label;
            summary += " ";
            summary += synopsis;
            this.setText(setBoldSpan(new SpannableString(summary), 0, label.length()));
        } else {
            this.setText(synopsis);
        }
    }

    protected static Spannable setColorSpan(Spannable spannable, int start, int end, int color) {
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        spannable.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_POINT_MARK);
        return spannable;
    }

    protected static Spannable setBoldSpan(Spannable spannable, int start, int end) {
        StyleSpan bolderSpan = new StyleSpan(Typeface.BOLD);
        spannable.setSpan(bolderSpan, start, end, Spanned.SPAN_POINT_MARK);
        return spannable;
    }

}
