package lat.fandango.framework.app.common.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import net.elrorix.android.R;

/** The search field of the home screen: while inactive it is a box that opens the search screen on a tap. */
public class FandangoSearchView extends TextView {

    public interface SearchListener {
        void onSearchClicked();
    }

    private SearchListener searchListener;

    public FandangoSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /** Shows the hint and hands taps to the listener. */
    public void setup() {
        setHint(R.string.txt_search);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setOnClickListener(v -> {
            if (searchListener != null) searchListener.onSearchClicked();
        });
    }

    /** An inactive field is not typed into: a tap opens the search. */
    public void setActive(boolean active) {
        setFocusableInTouchMode(active);
        setCursorVisible(active);
    }
}
