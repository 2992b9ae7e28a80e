/*
 * A grid layout manager that recomputes its column count from the RecyclerView width before each
 * layout pass and tells an optional listener when that count changes.
 */
package lat.fandango.framework.app.common.view.component.layout;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridAutofitLayoutManager extends GridLayoutManager {

    public int minItemWidth;
    public SpanCountListener listener;

    public GridAutofitLayoutManager(Context context) {
        super(context, 1);

        // With the maximum width as the minimum, the division in updateSpanCount yields 0, which
        // is then raised to one column.
        this.minItemWidth = Integer.MAX_VALUE;
    }

    public GridAutofitLayoutManager(Context context, int minItemWidth) {
        super(context, 1);

        this.minItemWidth = minItemWidth;
    }

    // The span count is the total width divided by the minimum item width, at least 1
    private void updateSpanCount() {
        // For example, a width of 1080 px with minItemWidth 300 gives 3 spans; minItemWidth must
        // be above zero, or this divides by zero.
        int spanCount = getWidth() / minItemWidth;

        if (spanCount < 1) spanCount = 1;

        if (spanCount != this.getSpanCount()) {
            this.setSpanCount(spanCount);

            if (this.listener != null) {
                this.listener.onSpanCountChanged();
            }
        }
    }

    // Span count listener interface

    public void setListener(SpanCountListener listener) {
        this.listener = listener;
    }

    public interface SpanCountListener {
        void onSpanCountChanged();
    }

    // RecyclerView overrides

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The span count is updated before the parent lays out children, so this pass already uses
        // the new column count.
        updateSpanCount();
        super.onLayoutChildren(recycler, state);
    }
}
