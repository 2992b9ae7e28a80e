/*
 * Text view that collapses to minLines lines with a trailing ellipsis and expands to unlimited
 * lines when tapped. The isExpanded flag drives update, which only sets the maximum line count.
 * The static setExpanded changes the flag without redrawing, so refresh must follow it.
 */
package lat.fandango.framework.app.common.view.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import net.elrorix.android.R;


public class FandangoExpandableTextView extends FandangoTextView {

    public static final int DEFAULT_TRIM_LENGTH = 200;
    public static final String ELLIPSIS = ".....";

    public CharSequence originalText;
    public CharSequence trimmedText;
    public TextView.BufferType bufferType;
    public boolean isExpanded = false;
    public int trimLength;
    public int minLines = 1;

    public FandangoExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.ExpandableTextView);

        this.trimLength = typedArray.getInt(R.styleable.ExpandableTextView_trimLength,
                DEFAULT_TRIM_LENGTH);
        typedArray.recycle();

        // With minLines 3 and the view collapsed, maxLines is 3 and the third line ends in an
        // ellipsis; when expanded, Integer.MAX_VALUE lets every line show.
        setEllipsize(TextUtils.TruncateAt.END);
        update();

        // toggles between collapsed (minLines) and fully expanded on tap
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isExpanded = !isExpanded;
                refresh(FandangoExpandableTextView.this);
            }
        });
    }

    @Override
    public int getMinLines() {
        return minLines;
    }

    @Override
    public void setMinLines(int minLines) {
        this.minLines = minLines;
        update();
    }

    private void update() {
        if (isExpanded) {
            setMaxLines(Integer.MAX_VALUE);
        } else {
            setMaxLines(minLines);
        }
    }

    public static boolean isExpanded(FandangoExpandableTextView view) {
        return view.isExpanded;
    }


    public static boolean setExpanded(FandangoExpandableTextView view, boolean expanded) {
        view.isExpanded = expanded;
        return expanded;
    }

    public static void refresh(FandangoExpandableTextView view) {
        view.update();
    }

    /**
     * Building from code skips the attribute read, ellipsizing, initial update and click listener,
     * so taps do not toggle and trimLength stays 0.
     */
    public FandangoExpandableTextView(Context context) {
        super(context);
    }
}
